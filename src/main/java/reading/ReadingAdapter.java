/*
 * Shows ListItem rows in a RecyclerView and builds every row view in code: plain paragraphs, a
 * heading paragraph with an image and a references button, start- or end-aligned sentence cards, a
 * two-button row and a references row. onCreateViewHolder turns the item's view type into a
 * builder and holder, each holder constructor picks its child views by position, and
 * onBindViewHolder dispatches on the holder class to a bind method. Paragraph binds read the
 * shared DisplaySettings, so settings changes appear only when rows are rebound. Sentence, card
 * and button taps all end in the one Listener.
 */
package reading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ReadingParagraphView;

import java.util.ArrayList;
import java.util.List;

import app.display.UiUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import androidx.core.content.ContextCompat;

public class ReadingAdapter extends RecyclerView.Adapter < RecyclerView.ViewHolder > {
  public final Context context;
  /**
   * This is the adapter's own list, and setItems copies rows into it. Later changes to the
   * caller's list are not seen until setItems is called again.
   */
  public final ArrayList < ListItem > items = new ArrayList < > ();
  /**
   * Shared and mutable: the bind methods read it on each bind, so callers change it and then
   * rebind the rows.
   */
  public final DisplaySettings settings;
  public final Listener listener;
  /**
   * Day and night colours for body text; by day the image heading uses a colour resource instead
   * of textColor.
   */
  public final int textColor = Color.rgb(34 , 34 , 34);
  public final int nightTextColor = Color.rgb(220 , 230 , 239);

  public ReadingAdapter(Context context , List < ListItem > items , DisplaySettings settings , Listener listener) {
    this.context = context;
    this.settings = settings;
    this.listener = listener;
    this.setItems(items);
  }

  /**
   * Binds a sentence card, and an item with no sentences leaves the recycled view untouched. View
   * type 4 places the wrap-content card at the end with a 56dp left margin; any other type places
   * it at the start with a 56dp right margin.
   */
  public final void bindCardItem(CardHolder holder , final ListItem item) {
    final SentenceRef sentenceRef = this.getFirstSentence(item);
    if (sentenceRef != null) {
      final boolean alignRight = item.viewType == 4;
      // New params are made on every bind, so a recycled holder never keeps the gravity or margins
      // of a card with the other alignment.
      android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // 8388613 is Gravity.END, 8388611 is Gravity.START
      int gravity;
      if (alignRight) {
        gravity = 8388613;
      } else {
        gravity = 8388611;
      }

      params.gravity = gravity;
      int margin;
      if (alignRight) {
        margin = UiUtils.dpToPx(this.context , 56.0F);
      } else {
        margin = 0;
      }

      params.leftMargin = margin;
      // The margin variable is reused for the right side, which gets 56dp only when the card is
      // start-aligned.
      margin = 0;
      if (!alignRight) {
        margin = UiUtils.dpToPx(this.context , 56.0F);
      }

      params.rightMargin = margin;
      holder.card.setLayoutParams(params);
      // By day -1 is passed as the card colour, and night mode replaces it with a dark RGB colour.
      int background = -1;
      if (this.settings.nightMode) {
        background = Color.rgb(29 , 36 , 44);
      }

      holder.card.setCardBackgroundColor(background);
      holder.paragraph.setTextSize(this.settings.getTextSize());
      // The extra spacing is stored in dp and converted to pixels here; at level 4 that is 0.5dp
      // with a multiplier of 1.01.
      holder.paragraph.setLineSpacing(UiUtils.dpToPx(this.context , this.settings.getLineSpacingAdd()) , this.settings.getLineSpacingMultiplier());
      holder.paragraph.setTextColor(this.settings.nightMode ? this.nightTextColor : this.textColor);
      holder.paragraph.setSelectionColor(this.getHighlightColor());
      // A sentence tap reports that sentence's id, while the card's own click listener reports the
      // first sentence's id. Both reach listener.onSentenceClicked.
      holder.paragraph.setOnSentenceClickListener(sentenceId -> ReadingAdapter.this.onCardSentenceClicked(sentenceId));
      // The selected id and the furigana and highlight flags are read at bind time, so moving the
      // selection needs a rebind.
      holder.paragraph.setSentences(this.toParagraphs(item.sentences) , this.settings.selectedSentenceId , this.settings.showFurigana , this.settings.highlightSelected);
      holder.card.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          ReadingAdapter.this.onCardClicked(sentenceRef , view);
        }
      });
    }
  }

  public final void bindButtonsItem(ButtonsHolder holder , final ListItem item) {
    // A non-negative id shows the button, and a negative id such as the -1 default hides it with
    // View.GONE. Each side is decided on its own.
    short visibility;
    if (item.firstButtonId >= 0) {
      visibility = 0;
    } else {
      visibility = 8;
    }

    holder.leftButton.setVisibility(visibility);
    if (item.secondButtonId >= 0) {
      visibility = 0;
    } else {
      visibility = 8;
    }

    holder.rightButton.setVisibility(visibility);
    // Labels and listeners are set even on hidden buttons, and the listeners read the id from the
    // bound item when clicked.
    holder.leftButton.setText(item.firstButtonText);
    holder.rightButton.setText(item.secondButtonText);
    holder.leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ReadingAdapter.this.onFirstButtonClicked(item , view);
      }
    });
    holder.rightButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ReadingAdapter.this.onSecondButtonClicked(item , view);
      }
    });
  }

  /**
   * Uses the same text styling as a card but has no card frame or alignment. An item with no
   * sentences binds an empty paragraph list.
   */
  public final void bindParagraphItem(ParagraphHolder holder , ListItem item) {
    holder.paragraph.setTextSize(this.settings.getTextSize());
    holder.paragraph.setLineSpacing(UiUtils.dpToPx(this.context , this.settings.getLineSpacingAdd()) , this.settings.getLineSpacingMultiplier());
    holder.paragraph.setTextColor(this.settings.nightMode ? this.nightTextColor : this.textColor);
    holder.paragraph.setSelectionColor(this.getHighlightColor());
    holder.paragraph.setOnSentenceClickListener(sentenceId -> ReadingAdapter.this.onParagraphSentenceClicked(sentenceId));
    holder.paragraph.setSentences(this.toParagraphs(item.sentences) , this.settings.selectedSentenceId , this.settings.showFurigana , this.settings.highlightSelected);
  }

  /**
   * Only the click listener is bound here; the button's label and icon are fixed when the row is
   * created.
   */
  public final void bindSingleButtonItem(SingleButtonHolder holder) {
    holder.button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ReadingAdapter.this.onSingleButtonClicked(view);
      }
    });
  }

  public final void bindParagraphWithImageItem(ParagraphWithImageHolder holder , ListItem item) {
    // The heading styling runs only when the item has a sentence, but the image and button below
    // are bound in every case.
    if (this.getFirstSentence(item) != null) {
      // Heading text is 2 larger than body text and is bold.
      holder.paragraph.setTextSize(this.settings.getTextSize() + 2);
      holder.paragraph.setTypeface(Typeface.DEFAULT , Typeface.BOLD);
      holder.paragraph.setLineSpacing(UiUtils.dpToPx(this.context , this.settings.getLineSpacingAdd()) , this.settings.getLineSpacingMultiplier());
      int color;
      if (this.settings.nightMode) {
        color = this.nightTextColor;
      } else {
        // By day the heading uses the primary dark colour resource rather than textColor.
        color = ContextCompat.getColor(this.context , R.color.colorPrimaryDark);
      }

      holder.paragraph.setTextColor(color);
      holder.paragraph.setSelectionColor(this.getHighlightColor());
      holder.paragraph.setOnSentenceClickListener(sentenceId -> ReadingAdapter.this.onImageParagraphSentenceClicked(sentenceId));
      holder.paragraph.setSentences(this.toParagraphs(item.sentences) , this.settings.selectedSentenceId , this.settings.showFurigana , this.settings.highlightSelected);
    }

    // Image loading is reset on every bind, so a recycled row never shows the previous item's
    // picture while the new one loads.
    this.loadImage(holder.image , item.imageUrl);
    holder.button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ReadingAdapter.this.onImageParagraphButtonClicked(view);
      }
    });
  }

  /**
   * Builds a FrameLayout that holds a MaterialCardView, which holds a ReadingParagraphView.
   * CardHolder reads child 0 at both levels and depends on this nesting.
   */
  public final FrameLayout createCardView(Context context) {
    FrameLayout layout = new FrameLayout(context);
    layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    int padding = UiUtils.dpToPx(context , 6.0F);
    // Only vertical padding is set here, to space the cards apart; horizontal placement comes from
    // the margins set in bindCardItem.
    layout.setPadding(0 , padding , 0 , padding);
    MaterialCardView card = new MaterialCardView(context);
    card.setRadius(UiUtils.dpToPx(context , 8.0F));
    card.setStrokeWidth(0);
    card.setUseCompatPadding(false);
    layout.addView(card);
    ReadingParagraphView paragraph = new ReadingParagraphView(context);
    paragraph.setPadding(UiUtils.dpToPx(context , 14.0F) , UiUtils.dpToPx(context , 12.0F) , UiUtils.dpToPx(context , 14.0F) , UiUtils.dpToPx(context , 12.0F));
    JaSenseiApplication.setJapaneseLocale(paragraph);
    card.addView(paragraph , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return layout;
  }

  /**
   * The left button is added before the right one, matching the child indexes 0 and 1 that
   * ButtonsHolder reads.
   */
  public final LinearLayout createButtonsRow(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.setGravity(Gravity.CENTER);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setPadding(0 , UiUtils.dpToPx(context , 12.0F) , 0 , UiUtils.dpToPx(context , 16.0F));
    MaterialButton leftButton = new MaterialButton(context);
    MaterialButton rightButton = new MaterialButton(context);
    layout.addView(leftButton);
    layout.addView(rightButton);
    return layout;
  }

  /**
   * The paragraph view is itself the row, so ParagraphHolder takes it directly without any child
   * lookup.
   */
  public final ReadingParagraphView createParagraphView(Context context) {
    ReadingParagraphView paragraph = new ReadingParagraphView(context);
    paragraph.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    int horizontalPadding = UiUtils.dpToPx(context , 10.0F);
    int verticalPadding = UiUtils.dpToPx(context , 8.0F);
    paragraph.setPadding(horizontalPadding , verticalPadding , horizontalPadding , verticalPadding);
    paragraph.setGravity(Gravity.START);
    JaSenseiApplication.setJapaneseLocale(paragraph);
    return paragraph;
  }

  public final MaterialButton createReferencesButton(Context context) {
    // The ContextThemeWrapper and the outlined-style attribute give the button its small outlined
    // look. Its label and icon never change after this.
    MaterialButton button = new MaterialButton(new ContextThemeWrapper(context , R.style.JaWidget_Button_Outlined_Small) , null , R.attr.materialButtonOutlinedStyle);
    button.setText(context.getString(R.string.learning_references));
    button.setIconResource(R.drawable.ic_reading_browse_book);
    button.setAllCaps(false);
    return button;
  }

  /**
   * A centred row whose references button is child 0, the index SingleButtonHolder reads.
   */
  public final LinearLayout createReferencesRow(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.setGravity(Gravity.CENTER);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setPadding(UiUtils.dpToPx(context , 12.0F) , UiUtils.dpToPx(context , 14.0F) , UiUtils.dpToPx(context , 12.0F) , UiUtils.dpToPx(context , 22.0F));
    layout.addView(this.createReferencesButton(context) , new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return layout;
  }

  /**
   * Stacks the paragraph, the image and the references button in that order.
   * ParagraphWithImageHolder casts children 0, 1 and 2, so reordering them breaks it.
   */
  public final LinearLayout createImageParagraphLayout(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER_HORIZONTAL);
    int horizontalPadding = UiUtils.dpToPx(context , 12.0F);
    int verticalPadding = UiUtils.dpToPx(context , 12.0F);
    layout.setPadding(horizontalPadding , verticalPadding , horizontalPadding , verticalPadding);
    ReadingParagraphView paragraph = new ReadingParagraphView(context);
    paragraph.setId(View.generateViewId());
    paragraph.setGravity(Gravity.CENTER);
    // This is only the starting colour; bindParagraphWithImageItem sets the colour again whenever
    // the item has a sentence.
    paragraph.setTextColor(ContextCompat.getColor(context , R.color.colorPrimaryDark));
    paragraph.setPadding(0 , UiUtils.dpToPx(context , 8.0F) , 0 , UiUtils.dpToPx(context , 8.0F));
    JaSenseiApplication.setJapaneseLocale(paragraph);
    layout.addView(paragraph , new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    ImageView image = new ImageView(context);
    // adjustViewBounds with FIT_CENTER lets the image keep its aspect ratio at the full row width.
    image.setAdjustViewBounds(true);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    android.widget.LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageParams.topMargin = UiUtils.dpToPx(context , 12.0F);
    imageParams.bottomMargin = UiUtils.dpToPx(context , 12.0F);
    layout.addView(image , imageParams);
    MaterialButton button = this.createReferencesButton(context);
    android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonParams.gravity = 1;
    buttonParams.topMargin = UiUtils.dpToPx(context , 12.0F);
    layout.addView(button , buttonParams);
    return layout;
  }

  /**
   * Returns null for a null item or for one without sentences; the card and image binds use this
   * to skip binding text.
   */
  public final SentenceRef getFirstSentence(ListItem item) {
    if (item != null && !item.sentences.isEmpty()) {
      return item.sentences.get(0);
    } else {
      return null;
    }
  }

  /**
   * Background for the selected sentence: one RGB value by day and a darker one in night mode.
   */
  public final int getHighlightColor() {
    int red = 241;
    int green = 237;
    int blue = 130;
    if (this.settings.nightMode) {
      red = 107;
      green = 100;
      blue = 45;
    }

    return Color.rgb(red , green , blue);
  }

  public final void loadImage(final ImageView imageView , String imageUrl) {
    // Cancels any earlier request on this view and hides the view first, so a null or empty URL
    // leaves the image gone.
    Glide.with(imageView).clear(imageView);
    imageView.setImageDrawable(null);
    imageView.setVisibility(View.GONE);
    if (imageUrl != null && imageUrl.length() != 0) {
      // Loads at original size with corners rounded by 10dp. The view is shown only once a
      // resource arrives.
      Glide.with(imageView).load(imageUrl).override(Target.SIZE_ORIGINAL)
          .transform(new RoundedCorners(UiUtils.dpToPx(this.context , 10.0F)))
          .listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource , Object model , Target target , DataSource dataSource , boolean isFirstResource) {
              imageView.setVisibility(View.VISIBLE);
              // Returning false lets Glide put the resource into the view as usual.
              return false;
            }

            @Override
            public boolean onLoadFailed(GlideException exception , Object model , Target target , boolean isFirstResource) {
              imageView.setVisibility(View.GONE);
              imageView.setImageDrawable(null);
              // Returning true marks the failure as handled, so the target's own failure handling
              // is skipped and the view stays hidden and empty.
              return true;
            }
          })
          .into(imageView);
    }
  }

  public final void onCardClicked(SentenceRef sentenceRef , View view) {
    // sentenceRef is never null here, because bindCardItem attaches this listener only after its
    // null check.
    this.listener.onSentenceClicked(sentenceRef.getSentenceId());
  }

  /**
   * The primitive id is boxed to match the Listener's Long parameter.
   */
  public final void onCardSentenceClicked(long sentenceId) {
    this.listener.onSentenceClicked(sentenceId);
  }

  public final void onFirstButtonClicked(ListItem item , View view) {
    // Sends the first button's id as stored on the bound item.
    this.listener.onButtonClicked(item.firstButtonId);
  }

  /**
   * The image row's button and the standalone references row both end in onReferencesClicked.
   */
  public final void onImageParagraphButtonClicked(View view) {
    this.listener.onReferencesClicked();
  }

  public final void onImageParagraphSentenceClicked(long sentenceId) {
    this.listener.onSentenceClicked(sentenceId);
  }

  public final void onParagraphSentenceClicked(long sentenceId) {
    this.listener.onSentenceClicked(sentenceId);
  }

  public final void onSecondButtonClicked(ListItem item , View view) {
    this.listener.onButtonClicked(item.secondButtonId);
  }

  public final void onSingleButtonClicked(View view) {
    this.listener.onReferencesClicked();
  }

  /**
   * Converts sentence references to paragraph entries in list order, skipping null references and
   * references without a phrase. A null list gives an empty result.
   */
  public final ArrayList < ReadingParagraphView.SentenceItem > toParagraphs(List < SentenceRef > sentenceRefs) {
    ArrayList < ReadingParagraphView.SentenceItem > paragraphs = new ArrayList < > ();
    if (sentenceRefs == null) {
      return paragraphs;
    }

    for (SentenceRef sentenceRef : sentenceRefs) {
      if (sentenceRef != null && sentenceRef.sentence != null) {
        Long sentenceId = sentenceRef.getSentenceId();
        // Text is formatted with the current showKana setting and then trimmed, so toggling kana
        // needs a rebind to take effect.
        String text = sentenceRef.sentence.getFormattedText(true , this.settings.showKana , false).trim();
        paragraphs.add(new ReadingParagraphView.SentenceItem(sentenceId.longValue() , text));
      }
    }

    return paragraphs;
  }

  /**
   * Returns the index of the first row that holds the sentence, scanning each row's sentences in
   * turn. A null id or no match gives -1.
   */
  public int findItemPosition(Long sentenceId) {
    if (sentenceId == null) {
      return -1;
    } else {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).containsSentence(sentenceId)) {
          return i;
        }
      }

      return -1;
    }
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // onCreateViewHolder receives the value returned here, so each ListItem factory decides which
    // row builder is used.
    return items.get(position).viewType;
  }

  /**
   * Returns the paragraph view of a paragraph, image-paragraph or card holder; button holders give
   * null.
   */
  public ReadingParagraphView getParagraphView(RecyclerView.ViewHolder holder) {
    if (holder instanceof ParagraphHolder) {
      return ((ParagraphHolder)holder).paragraph;
    } else if (holder instanceof ParagraphWithImageHolder) {
      return ((ParagraphWithImageHolder)holder).paragraph;
    } else {
      return holder instanceof CardHolder ? ((CardHolder)holder).paragraph : null;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder , int position) {
    ListItem item = items.get(position);
    if (holder instanceof ParagraphHolder) {
      this.bindParagraphItem((ParagraphHolder)holder , item);
    } else if (holder instanceof ParagraphWithImageHolder) {
      this.bindParagraphWithImageItem((ParagraphWithImageHolder)holder , item);
    } else if (holder instanceof CardHolder) {
      this.bindCardItem((CardHolder)holder , item);
    } else if (holder instanceof ButtonsHolder) {
      this.bindButtonsItem((ButtonsHolder)holder , item);
    } else if (holder instanceof SingleButtonHolder) {
      this.bindSingleButtonItem((SingleButtonHolder)holder);
    }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
    if (viewType == 1) {
      return new ParagraphHolder(this.createParagraphView(parent.getContext()));
    } else if (viewType == 2) {
      return new ParagraphWithImageHolder(this.createImageParagraphLayout(parent.getContext()));
    } else {
      return (viewType != 3 && viewType != 4 ? (viewType == 6 ? new ButtonsHolder(this.createButtonsRow(parent.getContext())) : new ReadingAdapter.SingleButtonHolder(this.createReferencesRow(parent.getContext()))) : new CardHolder(this.createCardView(parent.getContext())));
    }
  }

  public void setItems(List < ListItem > newItems) {
    // The list is cleared before copying, so a null list leaves the adapter empty.
    // notifyDataSetChanged then rebinds every row.
    this.items.clear();
    if (newItems != null) {
      this.items.addAll(newItems);
    }

    this.notifyDataSetChanged();
  }

  /**
   * Receives the user actions that the adapter forwards; the adapter keeps no state about them.
   */
  public interface Listener {
    /**
     * Receives firstButtonId or secondButtonId from a two-button row.
     */
    void onButtonClicked(int buttonId);

    void onReferencesClicked();

    /**
     * Receives ids from sentence taps in paragraphs, image headings and cards, and from card taps.
     */
    void onSentenceClicked(Long sentenceId);
  }

  /**
   * Each holder looks up its child views once, in its constructor, at the positions the matching
   * create method used.
   */
  public static class ParagraphHolder extends RecyclerView.ViewHolder {
    public final ReadingParagraphView paragraph;

    public ParagraphHolder(ReadingParagraphView view) {
      super(view);
      this.paragraph = view;
    }
  }

  public static class ParagraphWithImageHolder extends RecyclerView.ViewHolder {
    public final ReadingParagraphView paragraph;
    public final ImageView image;
    public final MaterialButton button;

    public ParagraphWithImageHolder(LinearLayout layout) {
      super(layout);
      this.paragraph = (ReadingParagraphView)layout.getChildAt(0);
      this.image = (ImageView)layout.getChildAt(1);
      this.button = (MaterialButton)layout.getChildAt(2);
    }
  }

  public static class CardHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView card;
    public final ReadingParagraphView paragraph;

    public CardHolder(FrameLayout layout) {
      super(layout);
      // The card is the FrameLayout's only child, and the paragraph is the card's first child.
      this.card = (MaterialCardView)layout.getChildAt(0);
      this.paragraph = (ReadingParagraphView)this.card.getChildAt(0);
    }
  }

  public static class ButtonsHolder extends RecyclerView.ViewHolder {
    public final MaterialButton leftButton;
    public final MaterialButton rightButton;

    public ButtonsHolder(LinearLayout layout) {
      super(layout);
      this.leftButton = (MaterialButton)layout.getChildAt(0);
      this.rightButton = (MaterialButton)layout.getChildAt(1);
    }
  }

  public static class SingleButtonHolder extends RecyclerView.ViewHolder {
    public final MaterialButton button;

    public SingleButtonHolder(LinearLayout layout) {
      super(layout);
      // The references button is the row's only child.
      this.button = (MaterialButton)layout.getChildAt(0);
    }
  }
}

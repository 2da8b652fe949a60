/*
 * Models one reading entry (kanji, kana, romaji, linked entries and display flags) as a list row
 * for the FlexibleAdapter library and binds it into a card layout. The library calls
 * createViewHolder to build a ReadingViewHolder, which finds its text and card views once and
 * records their base text sizes. bindViewHolder then hands off to bindReadingRow. Binding reads
 * the item's mutable fields readingType, status, selected and enlarged, so callers change them
 * through the setters and rebind the row to show the change.
 */
package app.reading2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class ReadingItem extends AbstractFlexibleItem implements Serializable
{

  public long              itemId;
  public      String        kanji;
  public      String        kana;
  public      String        romaji;
  /**
   * Chooses which reading is shown under the kanji; setReadingType only ever stores "kana" or
   * "romaji".
   */
  public      String        readingType  = "kana";
  public      boolean       enlarged     = false;
  public      boolean       flagged      = false;
  public      boolean       selected     = false;
  /**
   * Colour scheme read by bindReadingRow: 1, 2 and 3 give green, orange and red; any other value,
   * including the initial 0, gives the default grey card with dark blue text.
   */
  public      int           status       = 0;
  public      ArrayList     entries;

  /**
   * Rows are marked non-selectable in the library, while the selected field is tracked and drawn
   * by this class. An unrecognised readingType is ignored, which leaves the default "kana".
   */
  public ReadingItem(String readingType)
  {
    setSelectable(false);
    setReadingType(readingType);
  }

  /**
   * Chains to the one-argument constructor first, so selectability and readingType checking happen
   * before the data fields are set.
   */
  public ReadingItem(String readingType, long _id, String _kanji, String _kana, String _romaji, ArrayList _entries, boolean _enlarged)
  {
    this(readingType);
    itemId = _id;
    kanji = _kanji;
    kana = _kana;
    romaji = _romaji;
    entries = _entries;
    enlarged = _enlarged;
  }

  @Override
  public int getLayoutRes()
  {
    return R.layout.fragment_dorrato_reading_row;
  }

  @Override
  public boolean equals(Object obj)
  {
    return false;
  }

  @Override
  public ReadingViewHolder createViewHolder(View view, FlexibleAdapter adapter)
  {
    return new ReadingViewHolder(view, adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter,
                RecyclerView.ViewHolder holder,
                int position,
                List payloads)
  {
    bindReadingRow(adapter, (ReadingViewHolder) holder, position, payloads);
  }

  /**
   * kanji and whichever reading is chosen (romaji when readingType is "romaji", otherwise kana)
   * must be non-null, because both are trimmed before display.
   */
  public void bindReadingRow(@NonNull FlexibleAdapter adapter,
                             @NonNull ReadingViewHolder holder,
                             int position,
                             List payloads)
  {
    Context context = holder.itemView.getContext();
    ReadingViewHolder.getKanjiText(holder).setText(kanji.trim());
    String furigana;
    if (readingType.equals("romaji")) furigana = romaji;
    else furigana = kana;
    ReadingViewHolder.getReadingText(holder).setText(furigana.trim());
    // Card elevation, colours and text sizes are set on every bind because the holder may be
    // recycled from a row with another status, selection or size.
    ReadingViewHolder.getCardView(holder).setCardElevation(5);
    ReadingViewHolder.getCardView(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
    ReadingViewHolder.getKanjiText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
    switch (status)
    {
      case 1:
        ReadingViewHolder.getKanjiText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));
        ReadingViewHolder.getCardView(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_green, null));
        break;
      case 2:
        ReadingViewHolder.getKanjiText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
        ReadingViewHolder.getCardView(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_orange, null));
        break;
      case 3:
        ReadingViewHolder.getKanjiText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        ReadingViewHolder.getCardView(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_red, null));
        break;
      default:
        ReadingViewHolder.getKanjiText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        ReadingViewHolder.getCardView(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null));
        break;
    }
    // Both branches set the highlight, so a recycled holder never keeps the selection colour of
    // the row it showed before.
    if (selected) ReadingViewHolder.getBackgroundCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
    else ReadingViewHolder.getBackgroundCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.colorTransparent, null));
    // Sizes are scaled from the base sizes captured when the holder was built, so repeated binds
    // never compound. For example, a 40 px kanji becomes 56 px and a 20 px reading becomes 22 px.
    // Pixel units are used because getTextSize reports pixels.
    if (enlarged)
    {
      ReadingViewHolder.getKanjiText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadingViewHolder.getKanjiTextSize(holder) * 1.4f);
      ReadingViewHolder.getReadingText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadingViewHolder.getReadingTextSize(holder) * 1.1f);
    }
    else
    {
      ReadingViewHolder.getKanjiText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadingViewHolder.getKanjiTextSize(holder));
      ReadingViewHolder.getReadingText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadingViewHolder.getReadingTextSize(holder));
    }
  }

  public String getKanji()
  {
    return kanji;
  }
  public ArrayList getEntries()
  {
    return entries;
  }
  public boolean isSelected()
  {
    return selected;
  }
  public boolean isFlagged()
  {
    return flagged;
  }
  public void setSelected(boolean select)
  {
    selected = select;
  }
  public void setReadingType(String type)
  {
    // Any other value, null included, is ignored and the current type is kept.
    if ("kana".equals(type) || "romaji".equals(type)) readingType = type;
  }
  public void setStatus(int newStatus)
  {
    status = newStatus;
  }
  public void setFlagged(boolean flag)
  {
    flagged = flag;
  }

  /**
   * Holds one row's views, which are looked up once per inflated layout, together with the
   * layout's original text sizes.
   */
  public static class ReadingViewHolder extends FlexibleViewHolder
  {
    public TextView kanjiText;
    public TextView readingText;
    public final float kanjiTextSize;
    public final float readingTextSize;
    public CardView cardView;
    public CardView backgroundCard;

    public ReadingViewHolder(View view, FlexibleAdapter adapter)
    {
      super(view, adapter);
      backgroundCard = view.findViewById(R.id.background);
      cardView = view.findViewById(R.id.cardview);
      readingText = view.findViewById(R.id.text_reading);
      kanjiText = view.findViewById(R.id.text_kanji);
      // The layout's text sizes are recorded before any bind can change them, and bindReadingRow
      // scales from these fixed values.
      readingTextSize = readingText.getTextSize();
      kanjiTextSize = kanjiText.getTextSize();
    }

    @Override
    public void onClick(View view)
    {
      super.onClick(view);
    }

    /**
     * Static accessors through which bindReadingRow reaches the holder's views and base text
     * sizes.
     */
    public static float getKanjiTextSize(ReadingViewHolder holder)
    {
      return holder.kanjiTextSize;
    }
    public static float getReadingTextSize(ReadingViewHolder holder)
    {
      return holder.readingTextSize;
    }

    public static CardView getCardView(ReadingViewHolder holder)
    {
      return holder.cardView;
    }
    public static CardView getBackgroundCard(ReadingViewHolder holder)
    {
      return holder.backgroundCard;
    }

    public static TextView getKanjiText(ReadingViewHolder holder)
    {
      return holder.kanjiText;
    }
    public static TextView getReadingText(ReadingViewHolder holder)
    {
      return holder.readingText;
    }
  }

}

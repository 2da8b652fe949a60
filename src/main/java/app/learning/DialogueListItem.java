/*
 * Binds one dialogue entry to a list row. It sets the localized title and theme, the download size
 * when the dialogue is not installed, an image from assets, the favorite tint, a trophy icon and a
 * four-segment progress bar. The adapter calls createViewHolder and then bindViewHolder, which
 * casts the holder and passes it to bind. bind reads the Dialogue and the srsCounts table that
 * callers supply through setSrsCounts. Rows the current entitlement does not cover are dimmed, and
 * their progress bar is overwritten. Clicks on the heart go through the holder to the adapter's
 * listener, using the dialogue id stored in the button tag.
 */
package app.learning;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.dialogues2.Dialogue;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.prefs.AppPreferences;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import dialogues.DialogueAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as a draggable, swipeable row that belongs to a KanjiLearningHeader section.
 */
public class DialogueListItem extends BaseItem2 implements LessonItemHost, ISectionable, Serializable {

    /**
     * Returned by isEnabled; starts as true and is never changed by this class.
     */
    public boolean enabled = true;
    public KanjiLearningHeader header;
    public Dialogue dialogue;
    /**
     * Maps count keys to Integer values read by bind. It starts empty, and setSrsCounts replaces
     * it completely.
     */
    public Hashtable srsCounts = new Hashtable<>();
    /**
     * When true, bind makes the heart INVISIBLE, so it keeps its layout space instead of
     * collapsing.
     */
    public boolean favoriteHidden = false;

    public DialogueListItem(String title) {
        // Every item built through either constructor can be dragged and swiped.
        setDraggable(true);
        setSwipeable(true);
    }

    public DialogueListItem(String title, Dialogue dialogue, KanjiLearningHeader header) {
        this(title);
        this.header = header;
        this.dialogue = dialogue;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_list_general_row;
    }

    @Override
    public DialogueViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The adapter must be a DialogueAdapter; any other ItemAdapter fails with a
        // ClassCastException at this cast.
        return new DialogueViewHolder(v, (DialogueAdapter) adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (DialogueViewHolder) holder, position, payloads);
    }

    public void bind(ItemAdapter adapter, DialogueViewHolder viewHolder, int position, List payloads) {

        Context context = viewHolder.itemView.getContext();

        // Reflects the adapter's current selection state on each bind, so recycled views do not
        // keep a stale highlight.
        viewHolder.itemView.setActivated(adapter.isSelected(position));

        // The title and the theme below are both looked up in the language stored in
        // AppPreferences for this context.
        viewHolder.titleView.setText(this.dialogue.getTitle(AppPreferences.getLanguage(context)));

        viewHolder.themeText.setText(this.dialogue.getTheme(AppPreferences.getLanguage(context)));

        // Show the installation size when the dialogue is not installed
        if (!this.dialogue.isInstalled(context)) {
            viewHolder.installationSizeText.setText(this.dialogue.getEstimatedDuration() + " Mb");
            viewHolder.installationArea.setVisibility(View.VISIBLE);
        } else {
            viewHolder.installationArea.setVisibility(View.GONE);
        }

        // Set up image
        InputStream is = null;
        // Example: a dialogue whose getId returns 12 loads "img/dialogues/12.jpg" from the app
        // assets.
        Drawable dl = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open("img/dialogues/" + this.dialogue.getId() + ".jpg");
            dl = Drawable.createFromStream(is, null);
            viewHolder.image.setImageDrawable(dl);
        } catch (IOException e) {
            e.printStackTrace();
            // When the asset cannot be opened, the image is cleared and the rest of the row is
            // still bound.
            viewHolder.image.setImageDrawable(null);
        } finally {
            // Closing in finally releases the asset stream on both the success path and the
            // failure path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Set up favorite button color
        if (this.dialogue.getFavorite() == 0) {
            int color = ContextCompat.getColor(context, R.color.ja_light_medium_grey);
            viewHolder.favoriteButton.setImageTintList(ColorStateList.valueOf(color));
        } else {
            int color = ContextCompat.getColor(context, R.color.ja_red);
            viewHolder.favoriteButton.setImageTintList(ColorStateList.valueOf(color));
        }

        if (this.dialogue.getFavorite() == 0) {
            int color = ContextCompat.getColor(context, R.color.ja_light_medium_grey);
            viewHolder.favoriteButton.setImageTintList(ColorStateList.valueOf(color));
        } else {
            int color = ContextCompat.getColor(context, R.color.ja_red);
            viewHolder.favoriteButton.setImageTintList(ColorStateList.valueOf(color));
        }

        // Trophy levels 1, 2 and 3 show bronze, silver and gold cups. Level 0 and any other value
        // hide the icon.
        switch (this.dialogue.getTrophyLevel()){
            case 0:
                viewHolder.trophyIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.trophyIcon.setVisibility(View.VISIBLE);
                viewHolder.trophyIcon.setImageResource(R.drawable.ic_bronze_cup_reward);
                break;
            case 2:
                viewHolder.trophyIcon.setVisibility(View.VISIBLE);
                viewHolder.trophyIcon.setImageResource(R.drawable.ic_silver_cup_reward);
                break;
            case 3:
                viewHolder.trophyIcon.setVisibility(View.VISIBLE);
                viewHolder.trophyIcon.setImageResource(R.drawable.ic_gold_cup_reward);
                break;
            default:
                viewHolder.trophyIcon.setVisibility(View.GONE);
                break;
        }

        // Set up SRS statistics
        viewHolder.progressBar.setSegmentFraction(1, (Integer) this.getSrsCounts().get("srs_reconnaissance_green"));
        viewHolder.progressBar.setSegmentFraction(2, (Integer) this.getSrsCounts().get("srs_reconnaissance_orange"));
        viewHolder.progressBar.setSegmentFraction(3, (Integer) this.getSrsCounts().get("srs_reconnaissance_red"));
        viewHolder.progressBar.setSegmentFraction(4, (Integer) this.getSrsCounts().get("srs_reconnaissance_grey"));

        // These checks run after the SRS segments are set, so a dimmed row overwrites them with an
        // all-grey bar (0, 0, 0, 100). Full-opacity rows keep their real counts. The rows kept at
        // full opacity grow with the entitlement: isPremium alone, then isPremium or isRestricted,
        // then isPremium, isRestricted or isFreeAvailable.
        if (!JaSenseiApplication.isPremium(context) && !JaSenseiApplication.isSamuraiUnlimited(context)) {
            if (this.dialogue.isPremium()) {
                viewHolder.image.setAlpha(1f);
                viewHolder.titleView.setAlpha(1f);
                viewHolder.themeText.setAlpha(1f);

            } else {
                viewHolder.image.setAlpha(0.4f);
                viewHolder.titleView.setAlpha(0.4f);
                viewHolder.themeText.setAlpha(0.4f);

                viewHolder.progressBar.setSegmentFraction(1, 0);
                viewHolder.progressBar.setSegmentFraction(2, 0);
                viewHolder.progressBar.setSegmentFraction(3, 0);
                viewHolder.progressBar.setSegmentFraction(4, 100);
            }
        } else if (JaSenseiApplication.isPremium(context) && !JaSenseiApplication.isSamuraiUnlimited(context)) {
            if (this.dialogue.isPremium() || this.dialogue.isRestricted()) {
                viewHolder.image.setAlpha(1f);
                viewHolder.titleView.setAlpha(1f);
                viewHolder.themeText.setAlpha(1f);
            } else {
                viewHolder.image.setAlpha(0.4f);
                viewHolder.titleView.setAlpha(0.4f);
                viewHolder.themeText.setAlpha(0.4f);

                viewHolder.progressBar.setSegmentFraction(1, 0);
                viewHolder.progressBar.setSegmentFraction(2, 0);
                viewHolder.progressBar.setSegmentFraction(3, 0);
                viewHolder.progressBar.setSegmentFraction(4, 100);

            }
        } else if (JaSenseiApplication.isSamuraiUnlimited(context)) {
            if (this.dialogue.isPremium() || this.dialogue.isRestricted() || this.dialogue.isFreeAvailable()) {
                viewHolder.image.setAlpha(1f);
                viewHolder.titleView.setAlpha(1f);
                viewHolder.themeText.setAlpha(1f);
            } else {
                viewHolder.image.setAlpha(0.4f);
                viewHolder.titleView.setAlpha(0.4f);
                viewHolder.themeText.setAlpha(0.4f);

                viewHolder.progressBar.setSegmentFraction(1, 0);
                viewHolder.progressBar.setSegmentFraction(2, 0);
                viewHolder.progressBar.setSegmentFraction(3, 0);
                viewHolder.progressBar.setSegmentFraction(4, 100);

            }
        } else {
            viewHolder.image.setAlpha(0.4f);
            viewHolder.titleView.setAlpha(0.4f);
            viewHolder.themeText.setAlpha(0.4f);

            viewHolder.progressBar.setSegmentFraction(1, 0);
            viewHolder.progressBar.setSegmentFraction(2, 0);
            viewHolder.progressBar.setSegmentFraction(3, 0);
            viewHolder.progressBar.setSegmentFraction(4, 100);
        }

        // The click listener reads this tag back as a Long to identify which dialogue was tapped.
        viewHolder.favoriteButton.setTag(this.getDialogue().getId());

        if (! favoriteHidden) viewHolder.favoriteButton.setVisibility(View.VISIBLE);
        else viewHolder.favoriteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public KanjiLearningHeader getHeader() {
        return this.header;
    }

    public void setHeader(KanjiLearningHeader header) {
        this.header = header;
    }

    @Override
    public Dialogue getDialogue() {
        return dialogue;
    }

    @Override
    public void setSrsCounts(Hashtable srsCounts) {
        this.srsCounts = srsCounts;
    }

    public Hashtable getSrsCounts() {
        return srsCounts;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setHeader(IHeader category) {
        // Any IHeader that is not a KanjiLearningHeader fails with a ClassCastException here.
        this.setHeader((KanjiLearningHeader) category);
    }

    @Override
    public boolean equals(Object o) { return false; }

    /**
     * Caches the row's child views once per inflated layout, so bind does not repeat findViewById.
     */
    public static class DialogueViewHolder extends BaseViewHolder {

        public CardView cardView;
        public TextView titleView;
        public AppCompatImageView favoriteButton;
        public ImageView image;
        public ImageView trophyIcon;
        public TextView themeText;
        public ConstraintLayout statisticsArea;
        public TextView progressLabel;
        public ColoredStackedBar progressBar;
        public ConstraintLayout installationArea;
        public ImageView installationIcon;
        public TextView installationSizeText;

        public DialogueViewHolder(View view, DialogueAdapter adapter) {
            super(view, adapter);

            cardView = (CardView) view.findViewById(R.id.cardview);
            titleView = (TextView) view.findViewById(com.yalantis.ucrop.R.id.title);
            favoriteButton = (AppCompatImageView) view.findViewById(R.id.favorite);
            image = (ImageView) view.findViewById(com.yalantis.ucrop.R.id.image);
            trophyIcon = (ImageView) view.findViewById(R.id.trophy);
            themeText = (TextView) view.findViewById(R.id.theme);
            statisticsArea = (ConstraintLayout) view.findViewById(R.id.statistics_area);
            progressLabel = (TextView) view.findViewById(R.id.progress_vocabulary_label);
            progressBar = (ColoredStackedBar) view.findViewById(R.id.progress_vocabulary);
            installationArea = (ConstraintLayout) view.findViewById(R.id.installation_area);
            installationIcon = (ImageView) view.findViewById(R.id.installation_icon);
            installationSizeText = (TextView) view.findViewById(R.id.installation_size);

            // Reads the adapter position when the click happens, not when the row is bound, so the
            // position stays correct after items move.
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getItemPosition();
                    adapter.getListener().onFavoriteClick((Long) view.getTag(), position, "LIST_TYPE_GENERAL");
                }
            });
        }
    }

}

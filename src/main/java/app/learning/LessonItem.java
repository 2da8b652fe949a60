/*
 * Binds one lesson row in a list. The item holds the lesson, its dialogue and the SRS counts, and
 * bind fills every view from them each time the row is bound. The holder looks up its views once
 * and forwards favourite and jump-icon taps to the adapter's listener, reading the ids that bind
 * left in the views' tags. setSrsCounts must supply the four colour counts before bind, since the
 * default table is empty. While the lessons module is not recorded as installed, premium lessons
 * are dimmed and their progress bar is forced to all grey.
 */
package app.learning;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;
import app.dialogues2.Dialogue;
import app.db.model.Lesson2;
import dialogues.DialogueAdapter;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;

public class LessonItem extends BaseItem2 implements LessonItemHost, ISectionable, Serializable {

    /**
     * Section header this item belongs to. getHeader returns it and setHeader replaces it.
     */
    public KanjiLearningHeader data;
    /**
     * Dialogue for the lesson. It supplies the title, theme, favourite value, trophy level and the
     * id passed on favourite taps.
     */
    public Dialogue progress;
    public Lesson2 lesson;
    /**
     * Returned by isEnabled. The separate hidden flag decides in bind whether the favourite icon
     * shows.
     */
    public boolean enabled = true;
    public boolean hidden = false;
    /**
     * Maps colour keys to counts. bind reads four keys from it and unboxes each value to int.
     */
    public Hashtable srsCounts = new Hashtable();

    private static TextView titleOf(LessonViewHolder holder) {
        return holder.titleView;
    }
    private static TextView themeOf(LessonViewHolder holder) {
        return holder.themeView;
    }
    private static ImageView imageOf(LessonViewHolder holder) {
        return holder.imageView;
    }
    private static AppCompatImageView favoriteOf(LessonViewHolder holder) {
        return holder.favoriteButton;
    }
    private static ImageView trophyOf(LessonViewHolder holder) {
        return holder.trophyView;
    }
    private static ColoredStackedBar progressBarOf(LessonViewHolder holder) {
        return holder.progressBar;
    }
    private static ImageView jumpIconOf(LessonViewHolder holder) {
        return holder.jumpIcon;
    }


    public LessonItem(String text) {
        setSelectable(true);
        setDraggable(true);
    }

    public LessonItem(String text, Dialogue progress, KanjiLearningHeader data, Lesson2 lesson) {
        this(text);
        this.data = data;
        this.progress = progress;
        this.lesson = lesson;
    }

    @Override
    public LessonViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The cast requires the owning adapter to be a DialogueAdapter, because the holder's click
        // listeners call its getListener.
        return new LessonViewHolder(v, (DialogueAdapter) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_list_lessons_row;
    }

    @Override
    public boolean equals(Object t) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (LessonViewHolder) holder, position, payloads);
    }

    @Override
    public KanjiLearningHeader getHeader() {
        return data;
    }

    @Override
    public Dialogue getDialogue() {
        return progress;
    }

    public Lesson2 getLesson() {
        return lesson;
    }

    public Hashtable getSrsCounts() {
        return srsCounts;
    }

    @Override
    public void setSrsCounts(Hashtable srsCounts) {
        this.srsCounts = srsCounts;
    }

    public void setData(KanjiLearningHeader data) {
        this.data = data;
    }

    @Override
    public void setHeader(IHeader data) {
        // Only KanjiLearningHeader is accepted; any other IHeader fails the cast with
        // ClassCastException.
        setData((KanjiLearningHeader) data);
    }

    public void bind(final ItemAdapter adapter, LessonViewHolder holder, int position, List payloads) {
        Context e = holder.itemView.getContext();
        // Mirrors the adapter's selection state for this position as the row's activated state.
        holder.itemView.setActivated(adapter.isSelected(position));

        // The title is the lesson order, a dot and the dialogue title in the app language; order 3
        // with title "Station" gives "3. Station".
        titleOf(holder).setText(lesson.getOrder() + ". " + progress.getTitle(AppPreferences.getLanguage(e)));
        themeOf(holder).setText(progress.getTheme(AppPreferences.getLanguage(e)));

        // set header image
        try {
            // The asset name is the lesson id zero-padded to at least three digits. For example,
            // id 7 opens img/lessons/headers/LEVOC007.jpg and id 42 opens LEVOC042.jpg.
            String formatDate = String.format("LEVOC%03d", lesson.getId());
            InputStream ims = e.getAssets().open("img/lessons/headers/" + formatDate + ".jpg");
            Drawable d = Drawable.createFromStream(ims, null);
            imageOf(holder).setImageDrawable(d);
            ims.close();
        } catch (IOException ex) {
            // file not found
            ex.printStackTrace();
            // If the asset can't be opened, the header image is cleared and the rest of the row
            // is still bound.
            imageOf(holder).setImageDrawable(null);
        }

        // manage favorite status
        if (progress.getFavorite() == 0) {
            // not a favorite!
            int favoriteColor = ContextCompat.getColor(e, R.color.ja_light_medium_grey);
            // A favourite value of 0 tints the icon grey and any other value tints it red. Both
            // branches set a tint because a reused holder may still carry the previous row's
            // colour.
            favoriteOf(holder).setImageTintList(ColorStateList.valueOf(favoriteColor));
        } else {
            // it's a favorite!
            int favoriteColor = ContextCompat.getColor(e, R.color.ja_red);
            favoriteOf(holder).setImageTintList(ColorStateList.valueOf(favoriteColor));
        }

        // Manage trophy
        switch (progress.getTrophyLevel()) {
        // Levels 1, 2 and 3 show the bronze, silver and gold cup. Every other level hides the
        // trophy with GONE, which also clears a cup left from an earlier binding of this holder.
        case 1:
            trophyOf(holder).setVisibility(View.VISIBLE);
            trophyOf(holder).setImageResource(R.drawable.ic_bronze_cup_reward);
            break;

        case 2:
            trophyOf(holder).setVisibility(View.VISIBLE);
            trophyOf(holder).setImageResource(R.drawable.ic_silver_cup_reward);
            break;

        case 3:
            trophyOf(holder).setVisibility(View.VISIBLE);
            trophyOf(holder).setImageResource(R.drawable.ic_gold_cup_reward);
            break;

        default:
            trophyOf(holder).setVisibility(View.GONE);
            break;
        }

        // progression number of elements per color (spaced repetition status)
        progressBarOf(holder).setSegmentFraction(1, (int) getSrsCounts().get("srs_reconnaissance_green"));
        // Segments 1 to 4 take the green, orange, red and grey counts. Each key must map to an
        // Integer: a missing key gives null, and the int cast then throws NullPointerException.
        progressBarOf(holder).setSegmentFraction(2, (int) getSrsCounts().get("srs_reconnaissance_orange"));
        progressBarOf(holder).setSegmentFraction(3, (int) getSrsCounts().get("srs_reconnaissance_red"));
        progressBarOf(holder).setSegmentFraction(4, (int) getSrsCounts().get("srs_reconnaissance_grey"));

        // dim premium content while the lessons module is not installed
        SharedPreferences preferences = AppPreferences.getPreferences(e, "lessons_module_prefs");
        // A stored 0, which is also the default when nothing was saved, means the module is not
        // installed.
        int state = preferences.getInt("module_installed", 0);
        if (state != 0) {
            // Alpha is set back to full in each unlocked branch so a reused holder does not stay
            // dimmed from an earlier premium row.
            imageOf(holder).setAlpha(1.0f);
            titleOf(holder).setAlpha(1.0f);
            themeOf(holder).setAlpha(1.0f);
        } else {
            if (lesson.getPremium() == 0) {
                // free element!
                imageOf(holder).setAlpha(1.0f);
                titleOf(holder).setAlpha(1.0f);
                themeOf(holder).setAlpha(1.0f);
            } else {
                // premium element, dim it!
                imageOf(holder).setAlpha(0.40f);
                titleOf(holder).setAlpha(0.40f);
                themeOf(holder).setAlpha(0.40f);
                // These calls run after the SRS segments above and overwrite them. A locked
                // premium lesson therefore shows only the grey segment at 100, whatever its
                // counts.
                progressBarOf(holder).setSegmentFraction(1, 0.0f);
                progressBarOf(holder).setSegmentFraction(2, 0.0f);
                progressBarOf(holder).setSegmentFraction(3, 0.0f);
                progressBarOf(holder).setSegmentFraction(4, 100.0f);
            }
        }

        // set extra parameters on view components
        favoriteOf(holder).setTag(Long.valueOf(getDialogue().getId()));
        // The tags carry the ids read by the holder's listeners: the favourite icon holds the
        // dialogue id and the jump icon holds the lesson id, both boxed as Long.
        jumpIconOf(holder).setTag(Long.valueOf(getLesson().getId()));

        // configure hidden/visible state of view components
        if (!hidden) {
            favoriteOf(holder).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row's other
            // views do not shift when it is hidden.
            favoriteOf(holder).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the row's views once per holder and installs the two click listeners. The listeners
     * read ids from the tags at tap time, so they always act on whichever item was bound last.
     */
    public static class LessonViewHolder extends BaseViewHolder {
        public CardView cardView;
        public TextView titleView;
        public AppCompatImageView favoriteButton;
        public ImageView imageView;
        public ImageView trophyView;
        public TextView themeView;
        public ConstraintLayout statisticsArea;
        public TextView progressLabel;
        public ColoredStackedBar progressBar;
        public ConstraintLayout installationArea;
        public TextView installationSize;
        public ImageView jumpIcon;

        public LessonViewHolder(View v, final DialogueAdapter adapter) {
            super(v, adapter);
            cardView = (CardView) v.findViewById(R.id.cardview);
            titleView = (TextView) v.findViewById(R.id.title);
            favoriteButton = (AppCompatImageView) v.findViewById(R.id.favorite);
            imageView = (ImageView) v.findViewById(R.id.image);
            trophyView = (ImageView) v.findViewById(R.id.trophy);
            themeView = (TextView) v.findViewById(R.id.theme);
            statisticsArea = (ConstraintLayout) v.findViewById(R.id.statistics_area);
            progressLabel = (TextView) v.findViewById(R.id.progress_vocabulary_label);
            progressBar = (ColoredStackedBar) v.findViewById(R.id.progress_vocabulary);
            installationArea = (ConstraintLayout) v.findViewById(R.id.installation_area);
            jumpIcon = (ImageView) v.findViewById(R.id.jump_to_lesson_icon);
            installationSize = (TextView) v.findViewById(R.id.installation_size);

            // Set OnClickListener for favorite button
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getItemPosition();
                    // The tag is cast to Long with no check, so this relies on bind having already
                    // stored the dialogue id.
                    adapter.getListener().onFavoriteClick((Long) v.getTag(), position, "LIST_TYPE_LESSONS");
                }
            });

            // On click on jump to lesson icon
            jumpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getItemPosition();
                    Object tag = v.getTag();
                    // A tag that is not a Long, such as null before any bind, makes the tap do
                    // nothing.
                    if (!(tag instanceof Long))
                        return;
                    adapter.getListener().onJumpToLesson((Long) tag);
                }
            });
        }
    }
}

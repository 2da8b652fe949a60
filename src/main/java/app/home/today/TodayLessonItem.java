/*
 * Binds a lesson card from an optional lesson. bindContent fills an illustration, title, subtitle
 * and action label, and enables clicks only when a lesson is present. Both the whole card and its
 * button call the same listener. The resolve methods pick string resources from the lesson's
 * position. The illustration is read from the app's assets, with a bundled drawable as fallback.
 */
package app.home.today;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.lessons2.LessonCard;

import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;

/**
 * Card showing a single lesson.
 */
public class TodayLessonItem extends BaseItem2 implements Serializable {

    public interface LessonActionListener {
        void onClick();
    }

    /**
     * Transient, so not serialized; notifyListener checks for null before calling.
     */
    public final transient LessonActionListener listener;
    /**
     * May be null, which puts the card in its unavailable state.
     */
    final public LessonCard lesson;
    final public String id;

    public TodayLessonItem(String id, LessonCard lesson, LessonActionListener listener) {
        super();

        this.id = id;
        this.lesson = lesson;
        this.listener = listener;
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_lesson_item;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (LessonViewHolder) holder, position, payloads);
    }

    @Override
    public LessonViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new LessonViewHolder(view, adapter);
    }

    public void bindContent(ItemAdapter adapter, LessonViewHolder holder, int position, List payloads) {
        // Without a lesson, both click targets lose their listeners, are disabled, and the button
        // is dimmed to 55% opacity. With a lesson, full opacity is set again, since a recycled
        // holder may carry the dimmed value.
        boolean hasLesson = lesson != null;
        bindIllustration(holder.illustration);
        holder.titleView.setText(resolveTitle(holder.titleView));
        holder.subtitleView.setText(resolveSubtitle());
        holder.actionButton.setText(resolveActionLabel());
        holder.rootView.setOnClickListener(hasLesson ? this::onTitleClick : null);
        holder.actionButton.setOnClickListener(hasLesson ? this::onActionClick : null);
        holder.rootView.setEnabled(hasLesson);
        holder.actionButton.setEnabled(hasLesson);
        holder.actionButton.setClickable(hasLesson);
        holder.actionButton.setAlpha(hasLesson ? 1f : 0.55f);
    }

    private void onTitleClick(View view) {
        notifyListener();
    }

    private void onActionClick(View view) {
        notifyListener();
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Positions 2, 3 and 4 each get their own label, and any other position falls back to the
     * resume label. A null lesson gives the unavailable label.
     */
    public final int resolveActionLabel() {
        if (lesson == null) {
            return R.string.today_lesson_card_cta_unavailable;
        }

        switch (lesson.getPosition()) {
            case 2:
                return R.string.today_lesson_card_cta_start;
            case 3:
                return R.string.today_lesson_card_cta_begin;
            case 4:
                return R.string.today_lesson_card_cta_open;
            default:
                return R.string.today_lesson_card_cta_resume;
        }
    }

    /**
     * Uses the same position cases as resolveActionLabel, so label and subtitle stay paired for
     * each position.
     */
    public final int resolveSubtitle() {
        if (lesson == null) {
            return R.string.today_lesson_card_subtitle_unavailable;
        }
        switch (lesson.getPosition()) {
            case 2:
                return R.string.today_lesson_card_subtitle_next;
            case 3:
                return R.string.today_lesson_card_subtitle_first;
            case 4:
                return R.string.today_lesson_card_subtitle_continue;
            default:
                return R.string.today_lesson_card_subtitle_resume;
        }
    }

    /**
     * There are three outcomes. No lesson gives the unavailable text; a blank or whitespace-only
     * title gives a formatted text built from the lesson's order number; otherwise the title is
     * returned as is.
     */
    public final CharSequence resolveTitle(TextView titleView) {
        if (lesson == null) {
            return titleView.getContext().getString(R.string.today_lesson_card_title_unavailable);
        }

        if (lesson.getTitle().trim().isEmpty()) {
            return titleView.getContext().getString(R.string.today_lesson_card_title_order_only, lesson.getOrder());
        }

        return lesson.getTitle();
    }

    /**
     * A null image view is ignored. Any load that yields nothing ends in the bundled drawable, so
     * the view never keeps a previous lesson's picture.
     */
    public final void bindIllustration(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = loadIllustration(imageView);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            return;
        }

        imageView.setImageResource(R.drawable.module_icon_lessons_2022);
    }

    /**
     * Returns null for no lesson, a null or blank path, an IOException on opening, or a stream
     * that cannot be decoded. Try-with-resources closes the stream in every case.
     */
    public final Drawable loadIllustration(ImageView imageView) {
        if (imageView == null || lesson == null) {
            return null;
        }

        String imagePath = lesson.getImagePath();
        if (imagePath == null || imagePath.trim().isEmpty()) {
            return null;
        }

        try (InputStream inputStream = imageView.getContext().getAssets().open(imagePath)) {
            return Drawable.createFromStream(inputStream, null);
        } catch (IOException ignore) {
            return null;
        }
    }

    /**
     * Equality and hash use the id only, so listener and lesson play no part.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof TodayLessonItem) {
            TodayLessonItem item = (TodayLessonItem) other;
            return this.id.equals(item.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * rootView is the inflated card itself, used as the card-wide click target.
     */
    public static class LessonViewHolder extends BaseViewHolder {

        public final View rootView;
        public final com.google.android.material.button.MaterialButton actionButton;
        public final ImageView illustration;
        public final TextView subtitleView;
        public final TextView titleView;

        public LessonViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            rootView = view;
            actionButton = view.findViewById(R.id.today_lesson_cta);
            illustration = view.findViewById(R.id.today_lesson_illustration);
            subtitleView = view.findViewById(R.id.today_lesson_subtitle);
            titleView = view.findViewById(R.id.today_lesson_title);
        }
    }
}

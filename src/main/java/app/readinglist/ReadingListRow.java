/*
 * Represents one reading text as a draggable, selectable card in the reading list and binds its
 * data to the card's views. createViewHolder builds a ReadingViewHolder, which finds the card's
 * views and sends favourite-button taps to the ReadingAdapter's listener. bindReadingRow fills in
 * the title, description, difficulty pill, installation area, cover, favourite tint and opacity
 * from the ReadingText and the user's access level. It then stores the reading id as the favourite
 * button's tag, which the click listener reads back.
 */
package app.readinglist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;

import app.common.holders.BaseViewHolder;

import app.common.items.BaseItem2;

import app.prefs.AppPreferences;

import app.reading.ReadingText;

import app.reading3.ReadingAdapter;

public class ReadingListRow extends BaseItem2 implements Serializable {

    /**
     * Returned by isEnabled, starts as true, and nothing in this class changes it.
     */
    public boolean enabled = true;
    /**
     * Must be set before binding, because bindReadingRow uses it without a null check, and the
     * one-argument constructor leaves it null.
     */
    public ReadingText reading;

    public ReadingListRow(String key) {
        setSelectable(true);
        setDraggable(true);
    }

    public ReadingListRow(String key, ReadingText reading) {
        this(key);
        this.reading = reading;
    }

    @Override
    public ReadingViewHolder createViewHolder(View view, ItemAdapter adapter) {
        // The cast means this item has to be shown by a ReadingAdapter, since any other
        // ItemAdapter raises a ClassCastException here.
        return new ReadingViewHolder(view, (ReadingAdapter) adapter);
    }

    public ReadingText getReading() {
        return reading;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_reading_list_row;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindReadingRow(adapter, (ReadingViewHolder) holder, position, payloads);
    }

    /**
     * The text uses the language from AppPreferences. The level pill, installation area, cover and
     * favourite tint are set on every path, so a recycled holder does not keep the previous row's
     * values for them.
     */
    public void bindReadingRow(ItemAdapter adapter, ReadingViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        holder.getTitleView().setText(reading.getTitle(AppPreferences.getLanguage(context)));
        holder.getJlptTitleView().setText(reading.getDescription(AppPreferences.getLanguage(context)));
        holder.getJlptTitleView().setText(reading.getDescription(AppPreferences.getLanguage(context)));
        holder.getLevelView().setVisibility(View.VISIBLE);
        // Levels 1, 2 and 3 choose a green, orange or red pill labelled easy, medium or difficult,
        // and any other value, such as 0, hides the pill and clears its text.
        switch (reading.getLevel()) {
            case 1:
                holder.getLevelView().setBackground(ContextCompat.getDrawable(context, R.drawable.pill_green));
                holder.getLevelView().setText(R.string.easy);
                break;
            case 2:
                holder.getLevelView().setBackground(ContextCompat.getDrawable(context, R.drawable.pill_orange));
                holder.getLevelView().setText(R.string.medium);
                break;
            case 3:
                holder.getLevelView().setBackground(ContextCompat.getDrawable(context, R.drawable.pill_red));
                holder.getLevelView().setText(R.string.difficult);
                break;
            default:
                holder.getLevelView().setVisibility(View.GONE);
                holder.getLevelView().setText("");
                break;
        }
        // The area is shown only while the reading is not installed, and the text is the number
        // followed by " Mb", so a value of 15 reads "15 Mb".
        if (!reading.isInstalled(context)) {
            holder.getInstallationSizeView().setText(reading.getEstimatedMinutes() + " Mb");
            holder.getInstallationArea().setVisibility(View.VISIBLE);
        } else {
            holder.getInstallationArea().setVisibility(View.GONE);
        }

        // The cover comes from assets as img/reading/<id>.jpg, for example img/reading/12.jpg for
        // id 12. If the file cannot be opened, the cover is cleared and binding continues.
        try (InputStream is = context.getAssets().open("img/reading/" + reading.getId() + ".jpg")) {
            // The stream is decoded into a drawable, and try-with-resources closes it whether or
            // not decoding succeeds.
            Drawable drawable = Drawable.createFromStream(is, null);
            holder.getCoverImage().setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
            holder.getCoverImage().setImageDrawable(null);
        }

        // A favourite value of 0 tints the button light grey, and any other value tints it red.
        if (reading.getFavorite() == 0) {
            int color = ContextCompat.getColor(context, R.color.ja_light_medium_grey);
            holder.getFavoriteButton().setImageTintList(ColorStateList.valueOf(color));
        } else {
            int color = ContextCompat.getColor(context, R.color.ja_red);
            holder.getFavoriteButton().setImageTintList(ColorStateList.valueOf(color));
        }

        // Row opacity depends on the access level and the reading's flags
        if (!JaSenseiApplication.isPremium(context) && !JaSenseiApplication.isSamuraiUnlimited(context)) {
            // Without premium or unlimited access, only rows flagged locked are fully opaque, and
            // the rest are dimmed to 40 percent.
            if (reading.isLocked()) {
                holder.getCoverImage().setAlpha(1.0f);
                holder.getTitleView().setAlpha(1.0f);
                holder.getJlptTitleView().setAlpha(1.0f);
                holder.getLevelView().setAlpha(1.0f);
            } else {
                holder.getCoverImage().setAlpha(0.4f);
                holder.getTitleView().setAlpha(0.4f);
                holder.getJlptTitleView().setAlpha(0.4f);
                holder.getLevelView().setAlpha(0.4f);
            }
        } else if (JaSenseiApplication.isPremium(context) && !JaSenseiApplication.isSamuraiUnlimited(context)) {
            // With premium but without unlimited access, rows that are locked or reserved are
            // fully opaque, and all others are dimmed to 40 percent.
            if (reading.isLocked() || reading.isReserved()) {
                holder.getCoverImage().setAlpha(1.0f);
                holder.getTitleView().setAlpha(1.0f);
                holder.getJlptTitleView().setAlpha(1.0f);
                holder.getLevelView().setAlpha(1.0f);
            } else {
                holder.getCoverImage().setAlpha(0.4f);
                holder.getTitleView().setAlpha(0.4f);
                holder.getJlptTitleView().setAlpha(0.4f);
                holder.getLevelView().setAlpha(0.4f);
            }
        } else if (JaSenseiApplication.isSamuraiUnlimited(context)) {
            // With unlimited access, rows that are locked, reserved or free are set fully opaque.
            if (reading.isLocked() || reading.isReserved() || reading.isFree()) {
                holder.getCoverImage().setAlpha(1.0f);
                holder.getTitleView().setAlpha(1.0f);
                holder.getJlptTitleView().setAlpha(1.0f);
                holder.getLevelView().setAlpha(1.0f);
            }
        } else {
            holder.getCoverImage().setAlpha(0.4f);
            holder.getTitleView().setAlpha(0.4f);
            holder.getJlptTitleView().setAlpha(0.4f);
            holder.getLevelView().setAlpha(0.4f);
        }

        // The favourite click listener casts this tag to Long and passes it on, so it has to stay
        // a boxed Long id.
        holder.getFavoriteButton().setTag(getReading().getId());
    }

    /**
     * Looks up the card's views once for each holder and connects the favourite button to the
     * adapter's listener.
     */
    public static class ReadingViewHolder extends BaseViewHolder {

        public CardView cardView;
        public TextView titleView;
        public AppCompatImageView favoriteButton;
        public ImageView coverImage;
        public TextView jlptTitleView;
        public TextView levelView;
        public ConstraintLayout installationArea;
        public ImageView installationIcon;
        public TextView installationSizeView;

        public ReadingViewHolder(View view, ReadingAdapter adapter) {
            super(view, adapter);
            cardView = view.findViewById(R.id.cardview);
            // The title and cover ids come from an imported library's resource class rather than
            // from the app's own R.
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            favoriteButton = view.findViewById(R.id.favorite);
            coverImage = view.findViewById(com.yalantis.ucrop.R.id.image);
            jlptTitleView = view.findViewById(R.id.jlpt_levels_title);
            levelView = view.findViewById(R.id.level);
            installationArea = view.findViewById(R.id.installation_area);
            installationIcon = view.findViewById(R.id.installation_icon);
            installationSizeView = view.findViewById(R.id.installation_size);
            // On a tap, the listener receives the reading id that bindReadingRow stored in the
            // button's tag, along with the holder's item position, which is read at click time
            // rather than at creation.
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getItemPosition();
                    adapter.getListener().onFavoriteClick((Long) v.getTag(), position);
                }
            });
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getJlptTitleView() {
            return jlptTitleView;
        }

        public TextView getLevelView() {
            return levelView;
        }

        public TextView getInstallationSizeView() {
            return installationSizeView;
        }

        public ConstraintLayout getInstallationArea() {
            return installationArea;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public AppCompatImageView getFavoriteButton() {
            return favoriteButton;
        }
    }
}

/*
 * List item that wraps a WordRecord tip and binds it into a card row showing a title, a shortened
 * first paragraph and an asset image. Row opacity depends on the session user. createViewHolder
 * builds the nested ViewHolder using a LearningTipsAdapter, and bindViewHolder casts back to that
 * holder. So the item only works inside that adapter type.
 */
package learningtips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.prefs.AppPreferences;
import app.model2.SessionHelper;
import app.learningtips.LearningTipsAdapter;
import app.export.UserProfile;
import app.common.holders.BaseViewHolder;
import app.words.WordRecord;

import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class LearningTipItem extends BaseItem2 implements Serializable {

    public WordRecord tip;
    public boolean enabled = true;

    /**
     * Marks the item selectable and draggable. tip stays null with this constructor, and bindTip
     * dereferences it, so tip must be set before the row is bound.
     */
    public LearningTipItem(String identifier) {
        setSelectable(true);
        setDraggable(true);
    }

    public LearningTipItem(String identifier, WordRecord tip) {
        this(identifier);
        this.tip = tip;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_pritevia_list_row;
    }

    @Override
    public boolean equals(Object other) {
        // Every comparison returns false, including comparing an item with itself.
        return false;
    }

    @Override
    public ViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // Throws ClassCastException if the adapter is not a LearningTipsAdapter.
        return new ViewHolder(v, (LearningTipsAdapter) adapter);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindTip(adapter, (ViewHolder) holder, position, payloads);
    }

    public void bindTip(ItemAdapter adapter, ViewHolder holder, int position, List payloads) {
        String content;
        Context ctx = holder.itemView.getContext();
        ViewHolder.getTitleView(holder).setText(tip.getTitle(AppPreferences.getLanguage(ctx)));
        content = tip.getContent(AppPreferences.getLanguage(ctx));
        // keep only the first paragraph, shortened to about 30 words
        if(content != null && content.length() > 10) {
            int end = content.indexOf("</p>");
            // The text is cut at the first "</p>" and every "<p>" is removed, so
            // "<p>A</p><p>B</p>" becomes "A". Without "</p>", the whole content is kept. Content
            // of 10 characters or fewer skips this step.
            content = (end >= 0 ? content.substring(0, end) : content).replace("<p>","");
            // Only text longer than 150 characters is rebuilt from words; shorter text keeps its
            // original whitespace.
            if(content.length() > 150) {
                String[] splittedStrings = content.split("\\s+");
                content = "";
                for(int i=0; i<splittedStrings.length; i++) {
                    content += splittedStrings[i] + " ";
                    // The break happens after index 31, so 32 words are kept, each followed by a
                    // space, and then "...".
                    if(i > 30) {
                        content += "...";
                        break;
                    }
                }
            }
        }
        ViewHolder.getJlptView(holder).setText(content);
        // The image file is named after the tip id, so id 7 loads img/learning_tips/7.jpg. If
        // opening it fails, the image is cleared and the rest of the row is still bound.
        try (InputStream is = ctx.getAssets().open("img/learning_tips/" + tip.getId() + ".jpg")) {
            Drawable d = Drawable.createFromStream(is, null);
            ViewHolder.getImageView(holder).setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
            ViewHolder.getImageView(holder).setImageDrawable(null);
        }
        // without a current user, only the first tip is shown fully opaque
        if(! SessionHelper.hasCurrentUser(ctx) ) {
            // Alpha is set on both branches because recycled holders keep the alpha from their
            // previous binding.
            if(tip.getId() == 1) {
                ViewHolder.getImageView(holder).setAlpha(1f);
                ViewHolder.getTitleView(holder).setAlpha(1f);
                ViewHolder.getJlptView(holder).setAlpha(1f);
            } else {
                ViewHolder.getImageView(holder).setAlpha(0.4f);
                ViewHolder.getTitleView(holder).setAlpha(0.4f);
                ViewHolder.getJlptView(holder).setAlpha(0.4f);
            }
        } else {
            // With a current user present, rows are fully opaque only if that user is a
            // UserProfile. Any other user type dims every row, tip 1 included.
            if(! (SessionHelper.findCurrentUser(ctx) instanceof UserProfile) ) {
                ViewHolder.getImageView(holder).setAlpha(0.4f);
                ViewHolder.getTitleView(holder).setAlpha(0.4f);
                ViewHolder.getJlptView(holder).setAlpha(0.4f);
            } else {
                ViewHolder.getImageView(holder).setAlpha(1f);
                ViewHolder.getTitleView(holder).setAlpha(1f);
                ViewHolder.getJlptView(holder).setAlpha(1f);
            }
        }
    }

    /**
     * Looks up its views once at construction. The title and image ids come from the ucrop
     * library's R class, the others from the app's R.
     */
    public static class ViewHolder extends BaseViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public TextView jlptView;
        public CardView cardView;

        public ViewHolder(View v, LearningTipsAdapter adapter) {
            super(v, adapter);
            titleView = (TextView) v.findViewById(com.yalantis.ucrop.R.id.title);
            imageView = (ImageView) v.findViewById(com.yalantis.ucrop.R.id.image);
            jlptView = (TextView) v.findViewById(R.id.jlpt_levels_title);
            cardView = (CardView) v.findViewById(R.id.cardview);
        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getJlptView(ViewHolder holder) {
            return holder.jlptView;
        }

        public static ImageView getImageView(ViewHolder holder) {
            return holder.imageView;
        }
    }

    public WordRecord getTip() {
        return tip;
    }
}

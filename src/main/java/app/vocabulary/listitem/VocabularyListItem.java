/*
 * Binds one word list to a recycled selector row. The adapter creates one VocabularyListViewHolder
 * per row view and passes itself, so the holder can wire the edit button to the adapter's
 * listener. bindViewHolder then fills that holder each time the row shows a list, and it reads
 * progress from the database on every bind. Equality and hash code both use the list id, so two
 * items for the same list count as the same item.
 */
package app.vocabulary.listitem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import app.database.DatabaseHelper;
import app.dictionary.WordList;
import app.prefs.AppPreferences;
import app.vocabulary.listadapter.VocabularyListAdapter;

/**
 * Row of the vocabulary list selector for one word list: its name, word count, recognition and
 * writing progress, icon or edit button (personal lists) and lock state. The row view carries the
 * list id as its id and its state as its tag (1 unlocked, 5 locked).
 */
public class VocabularyListItem extends BaseItem2 implements Serializable
{
    /**
     * Public and mutable. Every bind reads the name, progress, category, state, id and count at
     * that moment, so a change shows up on the next bind.
     */
    public WordList wordList;

    /**
     * Reports a tap on a personal list's edit button with the adapter position at tap time. The
     * row ignores the boolean result.
     */
    public interface OnEditRequestListener
    {
        boolean onEditRequested(int position);
    }

    public VocabularyListItem(String key, WordList wordList)
    {
        this.wordList = wordList;
    }

    public WordList getWordList()
    {
        return wordList;
    }

    /**
     * The lesson or situation a lesson or situation list belongs to: the list's order number.
     */
    public Long getLinkedId()
    {
        // sortOrder is widened and boxed, so a sortOrder of 3 yields the Long 3.
        return Long.valueOf(wordList.sortOrder);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_vocabulary_list_selector_row;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two items are equal when their lists share an id, even if other fields differ. hashCode
        // below hashes the same id, which keeps the pair consistent in hash-based collections.
        return obj instanceof VocabularyListItem && ((VocabularyListItem) obj).wordList.getId().equals(wordList.getId());
    }

    @Override
    public int hashCode()
    {
        return wordList.getId().hashCode();
    }

    @Override
    public VocabularyListViewHolder createViewHolder(View v, ItemAdapter adapter)
    {
        return new VocabularyListViewHolder(v, (VocabularyListAdapter) adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
    {
        VocabularyListViewHolder vh = (VocabularyListViewHolder) holder;
        Context ctx = vh.itemView.getContext();

        // The name uses the language chosen in preferences, which is read again on each bind.
        vh.nameText.setText(wordList.localizedName(AppPreferences.getLanguage(ctx)));

        // Queries the database through the shared helper on every bind. The returned table maps
        // key names to the fractions for each colour of the two bars.
        Hashtable progress = wordList.computeSrsPercentages(DatabaseHelper.getInstance(ctx).openDatabase2());
        // For both bars, segments 1 to 4 are green, orange, red and grey in that order, and each
        // value is cast to Integer as read from the table.
        vh.recognitionBar.setSegmentFraction(1, (Integer) progress.get("srs_reconnaissance_green"));
        vh.recognitionBar.setSegmentFraction(2, (Integer) progress.get("srs_reconnaissance_orange"));
        vh.recognitionBar.setSegmentFraction(3, (Integer) progress.get("srs_reconnaissance_red"));
        vh.recognitionBar.setSegmentFraction(4, (Integer) progress.get("srs_reconnaissance_grey"));
        vh.writingBar.setSegmentFraction(1, (Integer) progress.get("srs_ecriture_green"));
        vh.writingBar.setSegmentFraction(2, (Integer) progress.get("srs_ecriture_orange"));
        vh.writingBar.setSegmentFraction(3, (Integer) progress.get("srs_ecriture_red"));
        vh.writingBar.setSegmentFraction(4, (Integer) progress.get("srs_ecriture_grey"));

        // Personal lists (category "private") show the edit area in place of the icon, and other
        // lists load their icon. If loadIcon throws NotFoundException, the exception is only
        // printed and the visibility lines after it are skipped. The row then keeps whatever the
        // recycled view showed before.
        try
        {
            if ("private".equals(wordList.getCategory()))
            {
                vh.icon.setVisibility(View.GONE);
                vh.editArea.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.icon.setImageDrawable(wordList.loadIcon(ctx));
                vh.icon.setVisibility(View.VISIBLE);
                vh.editArea.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Only state 1 counts as unlocked, and any other value gets the lock icon, blue text and
        // tag 5. Both branches set the colours and the tag, so a recycled row never keeps the
        // other state's look.
        if (wordList.getState() == 1)
        {
            vh.lockIcon.setVisibility(View.GONE);
            vh.nameText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));
            vh.countText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));
            vh.itemView.setTag(1);
        }
        else
        {
            vh.lockIcon.setVisibility(View.VISIBLE);
            vh.nameText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));
            vh.countText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));
            vh.itemView.setTag(5);
        }
        // The normal style is set on each bind because the holder's views are reused across lists.
        vh.nameText.setTypeface(null, Typeface.NORMAL);
        // The long list id is narrowed to int for the view id. For example, id 42 gives view id
        // 42, and values beyond int range wrap.
        vh.itemView.setId(wordList.getId().intValue());
        vh.countText.setText(String.valueOf(wordList.getElementCount()));
    }

    /**
     * Looks up each child view once when the holder is created, so a bind only sets values.
     */
    public static class VocabularyListViewHolder extends BaseViewHolder
    {
        public ImageView icon;
        public RelativeLayout editArea;
        public ImageView editButton;
        public TextView nameText;
        public TextView countText;
        public ImageView lockIcon;
        public ColoredStackedBar recognitionBar;
        public ColoredStackedBar writingBar;

        public VocabularyListViewHolder(View view, final VocabularyListAdapter adapter)
        {
            super(view, adapter);
            icon = view.findViewById(R.id.vocabulary_icon);
            editArea = view.findViewById(R.id.personal_list_edit_area);
            editButton = view.findViewById(R.id.personal_list_edit_button);
            nameText = view.findViewById(R.id.text_list_name);
            countText = view.findViewById(R.id.text_number_elements);
            lockIcon = view.findViewById(R.id.icon_locked);
            recognitionBar = view.findViewById(R.id.progress_recognition);
            writingBar = view.findViewById(R.id.progress_writing);

            // The click handler is attached only when the adapter has a listener. Without one, the
            // edit button has no handler from this holder.
            if (adapter.listener != null)
            {
                editButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The position is read at click time, not at creation, because the holder
                        // gets rebound to other positions. It is RecyclerView.NO_POSITION (-1)
                        // while the row has no adapter position.
                        adapter.listener.onEditRequested(getAdapterPosition());
                    }
                });
            }
        }
    }
}

/*
 * Builds a FlexibleAdapter list row for one counter Word, optionally placed under a
 * CounterHeaderItem section. The constructors chain from (id, counter) to the four-argument form
 * and then to (id), which makes the item selectable; the id argument itself is never stored.
 * bindData sets a background with a pressed-state color and fills four text views, plain or with
 * the search term highlighted. It then greys out the row when the counters module preference isn't
 * installed and the counter's numeric kanji string is empty.
 */
package app.ui.counters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.display.UiUtils;
import app.prefs.AppPreferences;
import app.vocabulary.Word;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

public class CounterItem extends AbstractFlexibleItem implements ISectionable, Serializable
{

    /**
     * The counter represented by this item.
     */
    public Word counter;
    /**
     * Null when the item is built with the two-argument constructor.
     */
    public CounterHeaderItem header;
    /**
     * An empty string means no highlighting in bindData.
     */
    public String searchTerm = "";
    /**
     * isEnabled returns this field, whatever the base class's setEnabled stores.
     */
    public boolean enabled = true;

    @Override
    public CounterViewHolder createViewHolder(View view, FlexibleAdapter adapter)
    {
        return new CounterViewHolder(view, adapter);
    }

    @Override
    public CounterHeaderItem getHeader() {
        return header;
    }

    public CounterItem(String id) {
        setSelectable(true);
        setEnabled(true);
    }

    public Word getCounter() {
        return counter;
    }

    public void setHeader(CounterHeaderItem header) {
        this.header = header;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_row;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality: two items that wrap the same Word are still different items. hashCode
        // is left as Object's, which stays consistent with this.
        return this == obj;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads)
    {
        // Works only with the CounterViewHolder built by createViewHolder; any other holder type
        // throws ClassCastException.
        bindData(adapter, (CounterItem.CounterViewHolder)viewHolder, position, payloads);
    }

    @Override
    public void setHeader(IHeader header) {
        // A header of any other type throws ClassCastException.
        this.setHeader((CounterHeaderItem) header);
    }

    public CounterItem(String id, Word counter) {
        this(id, counter, null, "");
    }

    /**
     * Wraps the given counter under the given header, with the search terms to highlight.
     * @param counter
     * @param header
     * @param searchTerms
     */
    public CounterItem(String id, Word counter, CounterHeaderItem header, String searchTerms) {
        this(id);

        this.counter = counter;
        this.header = header;
        // A null argument keeps the "" default, so the isEmpty check in bindData never sees null.
        if(searchTerms != null)
        {
            this.searchTerm = searchTerms;
        }

    }

    public static class CounterViewHolder extends FlexibleViewHolder
    {
        public TextView kanjiView;
        public TextView kanaView;
        public TextView romajiView;
        public TextView usagesView;


        public CounterViewHolder(View view, FlexibleAdapter adapter)
        {
            super(view, adapter);

            kanjiView = (TextView) view.findViewById(R.id.counter_kanji);
            kanaView = (TextView) view.findViewById(R.id.counter_kana);
            romajiView = (TextView) view.findViewById(R.id.counter_romaji);
            usagesView = (TextView) view.findViewById(R.id.counter_usages);

            //ensure font change applies to textviews no matter what the locale is
            JaSenseiApplication.setJapaneseLocale(this.kanjiView);
            // Only the kanji and kana views get the Japanese locale; romaji and usages keep the
            // default.
            JaSenseiApplication.setJapaneseLocale(this.kanaView);
        }

        @Override
        public void onClick(View view)
        {
            super.onClick(view);
        }
    }

    public void bindData(FlexibleAdapter adapter, CounterItem.CounterViewHolder holder, int position, List payloads)
    {
        Context context = holder.itemView.getContext();

        //row background with pressed state highlight
        Drawable newItemBackground;

        // The three colors are the normal background, the pressed or activated background, and the
        // ripple highlight taken from the theme.
        newItemBackground = DrawableUtils.getSelectableBackgroundCompat(
            ResourcesCompat.getColor(context.getResources(), R.color.ja_light_grey, null),
            ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
            DrawableUtils.getColorControlHighlight(context)
        );

        DrawableUtils.setBackgroundCompat(holder.itemView, newItemBackground);

        String kanji = counter.getKanji();
        String kana = counter.getKana();
        // Romaji is upper-cased before highlighting, so the search term is matched against the
        // upper-case text.
        String romaji = counter.getRomaji().toUpperCase();

        // Examples are stored separated by pipes. The pipe is escaped because it is alternation in
        // a regex, so "a|b|c" becomes "a, b, c".
        String usages = counter.getExemples(AppPreferences.getLanguage(context)).replaceAll("\\|",", ");

        SharedPreferences prefs = AppPreferences.getPreferences(context, "counters_module_prefs");

        //set the list item text
        if(!searchTerm.isEmpty())
        {
            //the search string is not empty so we need to highlight the search terms
            String searchValue = searchTerm;
            // The same term is highlighted in all four views, each time with the same final
            // argument 0.
            UiUtils.highlightText(holder.kanjiView, kanji, searchValue, 0);
            UiUtils.highlightText(holder.kanaView, kana, searchValue, 0);
            UiUtils.highlightText(holder.romajiView, romaji, searchValue, 0);
            UiUtils.highlightText(holder.usagesView, usages, searchValue, 0);
        }
        else
        {
            //we have no search query, set text directly
            holder.kanjiView.setText(kanji);
            holder.kanaView.setText(kana);
            holder.romajiView.setText(romaji);
            holder.usagesView.setText(usages);
        }

        // Only a stored value of exactly 1 counts as installed; a missing key falls back to 0.
        boolean isSetCovered = (prefs.getInt("module_installed", 0) == 1);
        // True when the counter's numeric kanji string is empty.
        boolean numericKanji = (counter.getKanjiNumeric().length() == 0);

        // grey out the row when the module is not installed and the counter has no numeric kanji
        if( (!isSetCovered) && (numericKanji))
        {
            // Colors are set in both branches because holders are recycled and would otherwise
            // keep the previous row's colors.
            holder.kanjiView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            holder.kanaView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_grey));
            holder.romajiView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_grey));
            holder.usagesView.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
        }
        else
        {
            // default text colors
            holder.kanjiView.setTextColor(ContextCompat.getColor(context, R.color.ja_dark_blue));
            holder.kanaView.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            holder.romajiView.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            holder.usagesView.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
        }
    }
}

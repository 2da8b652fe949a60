/*
 * Turns one counter Word into a row of a FlexibleAdapter list. The item's key alone decides
 * identity. The adapter builds a CounterItemHolder that looks up the row's text views once and
 * wires the options button. Binding then fills those views from the Word, using the app language
 * and the romaji display setting. The adapter must be a CountersModule, because both holder
 * creation and the options button depend on it.
 */
package counters.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.counters.CountersModule;
import app.counters2.CounterSettings;
import app.prefs.AppPreferences;
import app.vocabulary.Word;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Equality and hashing use only key, so the adapter treats two items with the same key as one row
 * even when their Word differs; key must be non-null or equals and hashCode throw.
 */
public class CounterItem extends AbstractFlexibleItem implements Serializable {

    public String key;
    public Word counter;

    public CounterItem(String key, Word item) {
        super();
        this.key = key;
        this.counter = item;
        // Rows opt out of selection, so selection state in the adapter never includes them.
        this.setSelectable(false);
    }

    @Override
    public CounterItemHolder createViewHolder(final View v, FlexibleAdapter adapter) {
        // The cast throws ClassCastException if this item is added to an adapter that is not a
        // CountersModule.
        return new CounterItemHolder(v, (CountersModule) adapter);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CounterItem) {
            CounterItem other = (CounterItem) o;
            return this.key.equals(other.key);
        }
        return false;

    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter plusOneScrollLoadingAdapter, RecyclerView.ViewHolder viewHolder, int position,
                  List list) {
        bindDetails(plusOneScrollLoadingAdapter, (CounterItemHolder) viewHolder, position, list);
    }

    public void bindDetails(FlexibleAdapter adapter, CounterItemHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        String kanji = counter.getKanji(),
                kana = counter.getKana(), romaji = counter.getRomaji(),
                category = counter.getCategorie(AppPreferences.getLanguage(context)),
                usages = counter.getExemples(AppPreferences.getLanguage(context));
        CounterItemHolder.getKanjiView(holder).setText(kanji);
        // Romaji is shown upper-cased only when displayReadingRomaji is 1 and romaji is non-empty;
        // otherwise kana is shown, or an empty string if kana is null, so romaji "hon" with the
        // setting at 1 displays "HON".
        if (CounterSettings.displayReadingRomaji == 1 && romaji != null && romaji.length() > 0) {
            CounterItemHolder.getRomajiView(holder).setText(romaji.toUpperCase());
        } else {
            CounterItemHolder.getRomajiView(holder).setText(kana != null ? kana : "");
        }
        CounterItemHolder.getCategoryView(holder).setText(category);
        Spanner s = new Spanner();
        // Usages appear only when the word has a non-empty numeric kanji value, with each pipe
        // turned into " - " so "a|b" reads "a - b"; otherwise a notice string from resources is
        // shown in the ja_red color instead.
        if (counter.getKanjiNumeric().length() > 0) {
            s.append(usages.replaceAll("\\|", " - "));
        } else {
            s.append(context.getString(R.string.become_premium_to_get_whole_content),
                    Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
        }

        CounterItemHolder.getUsagesView(holder).setText(s);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_top_info;
    }

    /**
     * Caches the row's four text views and options button once per inflated view; the static
     * getters just return those fields for bindDetails.
     */
    public static class CounterItemHolder extends FlexibleViewHolder {
        public static TextView getKanjiView(CounterItemHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getRomajiView(CounterItemHolder holder) {
            return holder.romajiView;
        }

        public static TextView getCategoryView(CounterItemHolder holder) {
            return holder.categoryView;
        }

        public static TextView getUsagesView(CounterItemHolder holder) {
            return holder.usagesView;
        }

        public TextView kanjiView, romajiView, categoryView, usagesView;
        public ImageButton optionsButton;

        public CounterItemHolder(View itemView, final CountersModule host) {
            super(itemView, host);
            kanjiView = (TextView) itemView.findViewById(R.id.kanji);
            optionsButton = (ImageButton) itemView.findViewById(R.id.options_button);
            romajiView = (TextView) itemView.findViewById(R.id.romaji);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            usagesView = (TextView) itemView.findViewById(R.id.usages);
            // The options tap goes to the CountersModule's host and not to the bound item, so it
            // behaves the same whichever counter the row shows.
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.getHost().showOptions();
                }
            });
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}

/*
 * Holds one counting row for a sectioned FlexibleAdapter list and binds it to a row layout with
 * three text views. An item is built either from raw strings or from a CounterValue, whose id
 * becomes the timestamp that isCounted tests. The adapter gets a CountingViewHolder from
 * createViewHolder, which finds the three views once. It then calls bindViewHolder, which casts
 * the holder and hands it to bindContent. bindContent fills the texts from the item's fields and
 * from the shared CounterSettings.displayReadingRomaji flag.
 */
package counters.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.counters2.CounterSettings;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.vocabulary.CounterValue;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class CountingItem extends BaseItem2 implements ISectionable, Serializable {
    public String identifier;
    public HeaderItem header;

    public String count;
    public String reading;
    public String kanji;
    public String alternativeKanji;
    /**
     * Zero means not counted. Only the CounterValue constructor sets a non-zero value, taken from
     * the value's id, and isCounted is true only when the value is above zero.
     */
    public long timestamp;
    public boolean enabled = true;

    public CountingItem(String identifier, String count, String reading, String kanji, String alternativeKanji, HeaderItem header) {
        this.identifier = identifier;
        this.header = header;
        this.count = count;
        this.reading = reading;
        this.kanji = kanji;
        this.alternativeKanji = alternativeKanji;
        this.timestamp = 0;
    }

    /**
     * Maps the value's fields in argument order: the number as text goes into count, the Japanese
     * text into reading, the kana into kanji and the romaji into alternativeKanji. A number of 0
     * or -1 becomes the text that bindContent replaces with a placeholder.
     */
    public CountingItem(String identifier, CounterValue s, HeaderItem header) {
        this(identifier, String.valueOf(s.getNumberValue()), s.getJapaneseText(), s.getKana(), s.getRomaji(), header);
        this.timestamp = s.getId();
    }

    @Override
    public CountingViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new CountingViewHolder(v, adapter);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public HeaderItem getHeader() {
        return this.header;
    }

    public boolean isCounted() {
        return this.timestamp > 0;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_counting_row;
    }

    /**
     * Only identifier is compared, so two items with the same identifier are equal whatever their
     * texts or timestamp. A null identifier makes both equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CountingItem) {
            CountingItem otherCS = (CountingItem) o;
            return this.identifier.equals(otherCS.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (CountingViewHolder) holder, position, payloads);
    }

    /**
     * The cast accepts only a HeaderItem; any other IHeader throws ClassCastException.
     */
    @Override
    public void setHeader(IHeader scrollPosition) {
        setHeader((HeaderItem)scrollPosition);
    }

    public void bindContent(ItemAdapter adapter, CountingViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // A new selectable background is built on every bind, with white as the default colour,
        // light medium blue as the pressed colour and the theme's highlight as the ripple colour.
        Drawable bg = DrawableUtils.getSelectableBackgroundCompat(
                                              ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
                                              ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                                              DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, bg);

        // "0" and "-1" stand for an unspecified number
        String numberText = this.count;
        // count must not be null. The test compares exact text, so values such as "00" or " -1"
        // are shown unchanged.
        if (numberText.equals("0") || numberText.equals("-1"))
        {
            numberText = context.getString(R.string.how_many_nan);
        }
        CountingViewHolder.getNumberView(holder).setText(numberText);
        // The reading field goes into the kanji view; the kanji field, below, goes into the
        // reading view.
        CountingViewHolder.getKanjiView(holder).setText(this.reading);

        String romaji = this.kanji;
        // The alternative text replaces kanji only when the flag equals 1 and the alternative is
        // non-empty; any other flag value or an empty alternative keeps kanji.
        if (CounterSettings.displayReadingRomaji == 1)
        {
            if (this.alternativeKanji != null && this.alternativeKanji.length() > 0)
            {
                romaji = this.alternativeKanji;
            }
        }

        if (romaji == null)
            romaji = "";
        // Each slash starts a new line, so "a/b" shows on two lines. A null source has already
        // become an empty string here.
        romaji = romaji.replace("/", "\n");
        CountingViewHolder.getReadingView(holder).setText(romaji);
    }

    public static class CountingViewHolder extends BaseViewHolder {
        public TextView numberView;
        public TextView kanjiView;
        public TextView readingView;

        public CountingViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter);

            this.numberView = itemView.findViewById(R.id.number);
            this.kanjiView = itemView.findViewById(R.id.kanji);
            this.readingView = itemView.findViewById(R.id.reading);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

        public static TextView getNumberView(CountingViewHolder holder) {
            return holder.numberView;
        }

        public static TextView getKanjiView(CountingViewHolder holder) {
            return holder.kanjiView;
        }

        public static TextView getReadingView(CountingViewHolder holder) {
            return holder.readingView;
        }
    }
}

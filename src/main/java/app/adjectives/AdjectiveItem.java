/*
 * Represents one adjective row in the conjugator list, wrapping a WordEntry together with its
 * section header and the current search text. Binding fills the nested view holder with the i/na
 * group, a JLPT label and color, a favorite tint, the kanji and romaji forms and the joined
 * meanings. When a search text is set, it is highlighted in the three text views. Identity comes
 * from the entry's row id, so equals and hashCode treat two items for the same entry as equal
 * whatever their header or query.
 */
package app.adjectives;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;

import app.common.ItemAdapter;
import app.display.IconTintHelper;
import app.display.JlptSpanner;
import app.display.UiUtils;
import app.prefs.AppPreferences;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;
import vocab.WordEntry;

public class AdjectiveItem extends BaseItem2 implements ISectionable, Serializable {

    private final WordEntry adjective;
    private AdjectiveHeaderItem header;
    /**
     * Never null: the constructor keeps this empty default when given null, so hasSearchQuery only
     * needs the length check.
     */
    private String searchQuery = "";

    public AdjectiveItem(WordEntry adjective, String searchQuery, AdjectiveHeaderItem header) {
        this.setSelectable(true);
        this.adjective = adjective;
        this.header = header;

        if (searchQuery != null) {
            this.searchQuery = searchQuery;
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_adjectives_conjugator_row;
    }


    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (ItemViewHolder) holder, position, payloads);
    }


    public void bindItem(ItemAdapter adapter, ItemViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        String readings = joinReadings(context);

        // Any group other than exactly "i" is shown as "na".
        if (adjective.getGroup().equals("i")) {
            holder.groupView.setText("i");
        } else {
            holder.groupView.setText("na");
        }
        bindJlptLevel(context, holder);

        if (adjective.isFavorite()) {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_yellow);
        } else {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_medium_grey);
        }

        // With a query, the highlight helper sets each view's text itself, so the plain setText
        // branch is skipped.
        if (this.hasSearchQuery()) {
            UiUtils.highlightWithAccent(holder.romajiView, adjective.romajiDisplay(), searchQuery, 0);
            UiUtils.highlightWithAccent(holder.kanjiView, adjective.kanjiDisplay(), searchQuery, 0);
            UiUtils.highlightWithAccent(holder.sensView, readings, searchQuery, 0);
        } else {
            holder.kanjiView.setText(adjective.kanjiDisplay());
            holder.romajiView.setText(adjective.romajiDisplay());
            holder.sensView.setText(readings);
        }
        // The tag is rewritten on every bind because holders are reused for other rows; otherwise
        // the icon would keep the previous entry's id.
        holder.favoriteIcon.setTag(String.valueOf(adjective.getRowId()));
    }


    /**
     * Joins the pipe-separated meanings of the current language into one comma-separated line,
     * e.g. "big|large" becomes "big, large"; the trailing ", " after the last token is cut off,
     * and an empty meaning stays empty. The language is read on each call, unlike in the adapter.
     */
    private String joinReadings(Context context) {
        StringTokenizer st;
        String signal = "|";
        String result = "";

        boolean isFrench = AppPreferences.getLanguage(context).equals("fr");

        if (isFrench) {
            st = new StringTokenizer(adjective.getMeaningFr(), signal);
        } else {
            st = new StringTokenizer(adjective.getMeaningEn(), signal);
        }

        while (st.hasMoreTokens()) {
            result += st.nextToken() + ", ";
        }

        if (result.length() > 2) {
            result = result.substring(0, result.length() - 2);
        }

        return result;
    }

    private void bindJlptLevel(Context context, ItemViewHolder holder) {
        int jlptLevel = adjective.getJlpt();

        // Levels outside 1 to 5 show "-", e.g. 3 gives "N3" and 0 gives "-"; the color lookup
        // still receives the raw value.
        if (jlptLevel < 1 || jlptLevel > 5) {
            holder.jlptView.setText("-");
        } else {
            holder.jlptView.setText("N" + jlptLevel);
        }

        holder.jlptView.setTextColor(JlptSpanner.getJlptColor(context, jlptLevel));
    }

    @Override
    public ItemViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new ItemViewHolder(view, adapter);
    }


    public static class ItemViewHolder extends BaseViewHolder {

        private ImageView favoriteIcon;
        private TextView groupView;
        private TextView jlptView;
        private TextView kanjiView;
        private TextView romajiView;
        private TextView sensView;


        public ItemViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter);

            favoriteIcon = view.findViewById(R.id.image_adjective_favorite);

            kanjiView = view.findViewById(R.id.adjective_kanji);
            romajiView = view.findViewById(R.id.adjective_romaji);
            sensView = view.findViewById(R.id.adjective_sens);
            groupView = view.findViewById(R.id.adjective_group);
            jlptView = view.findViewById(R.id.adjective_jlpt);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdjectiveItem) {
            AdjectiveItem item = (AdjectiveItem) obj;

            return this.getAdjective().getRowId().equals(item.getAdjective().getRowId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return adjective.getRowId().hashCode();
    }

    private boolean hasSearchQuery() {
        return searchQuery != null && searchQuery.length() > 0;
    }


    public WordEntry getAdjective() {
        return adjective;
    }

    /**
     * The interface setter casts to AdjectiveHeaderItem, so any other IHeader type throws
     * ClassCastException; it then delegates to the typed overload.
     */
    @Override
    public void setHeader(IHeader category) {
        this.setHeader((AdjectiveHeaderItem) category);
    }

    @Override
    public AdjectiveHeaderItem getHeader() {
        return header;
    }

    public void setHeader(AdjectiveHeaderItem header) {
        this.header = header;
    }
}

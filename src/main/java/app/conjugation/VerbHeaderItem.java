/*
 * Renders a verb's header row in a FlexibleAdapter list. The item holds a verb, a title, up to
 * three tags, an interpretation and a child list, and bindViewHolder turns these into text on the
 * views that HeaderViewHolder looks up once per inflated row. The title line is one styled
 * Spanner: the title, then the non-empty tags joined by " - ", then the verb's percentage from the
 * shared ReviewStats.scores table, colored by threshold. The icon shows only when the child list
 * is non-empty, and the interpretation line collapses when it is empty.
 */
package app.conjugation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrevio.android.jasensei.R;

import app.verb.GrammarEntry;
import app.verb.ReviewStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;
import androidx.core.content.ContextCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class VerbHeaderItem extends AbstractFlexibleItem<VerbHeaderItem.HeaderViewHolder> implements Serializable {

    @NonNull
    public String title;

    @NonNull
    public String firstTag;

    @NonNull
    public String secondTag;

    @NonNull
    public String thirdTag;

    @NonNull
    public String interpretation;

    /**
     * Only its size is read: bindViewHolder shows the icon when it has at least one element, so it
     * must be non-null before binding.
     */
    public ArrayList items;

    /**
     * Its getCode() is the key looked up in ReviewStats.scores.
     */
    public GrammarEntry verb;

    public VerbHeaderItem(String mHeader) {

    }

    /**
     * Stores every argument as given; bindViewHolder later calls length() on the four strings and
     * size() on items, so none of them may be null when the row is bound.
     */
    public VerbHeaderItem(String mHeader, GrammarEntry verb, String title, String firstTag, String secondTag, String thirdTag, String interpretation, ArrayList items) {

        this(mHeader);

        this.title = title;

        this.firstTag = firstTag;

        this.secondTag = secondTag;

        this.thirdTag = thirdTag;

        this.interpretation = interpretation;

        this.items = items;

        this.verb = verb;

    }

    @Nullable
    public ArrayList getItems() {
        return items;
    }

    @Override
    public int getLayoutRes() {

        return R.layout.fragment_verbs_quizconjugate_result_header;

    }

    @Override
    public VerbHeaderItem.HeaderViewHolder createViewHolder(@NonNull View view, @Nullable FlexibleAdapter adapter) {
        return new VerbHeaderItem.HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(@NonNull FlexibleAdapter adapter, @NonNull HeaderViewHolder holder, int position, @NonNull List payloads) {

        Context context = holder.itemView.getContext();

        // Visibility is set in both branches because recycled holders keep whatever the previous
        // row left.
        if (items.size() > 0) HeaderViewHolder.getIconView(holder).setVisibility(View.VISIBLE);
        else HeaderViewHolder.getIconView(holder).setVisibility(View.GONE);

        Spanner verbTitle = new Spanner().append(title);

        ArrayList<String> verbTags = new ArrayList<>();

        // Empty tags are skipped so the joined text never has dangling separators; firstTag "a",
        // secondTag "" and thirdTag "c" give "a - c".
        if (firstTag.length() > 0) {

            verbTags.add(firstTag);

        }

        if (secondTag.length() > 0) {

            verbTags.add(secondTag);

        }

        if (thirdTag.length() > 0) {

            verbTags.add(thirdTag);

        }

        if (verbTags.size() > 0) {

            // Two spaces separate title and tags; the tags are shrunk to 80% and set in a medium
            // sans-serif face.
            verbTitle.append("  ").append(TextUtils.join(" - ", verbTags), Spans.scaleSize(0.8f), Spans.font("sans-serif-medium"));

        }

        // The table is shared and static and may be null; when it is null or lacks this verb's
        // code, no score is appended.
        Hashtable scores = ReviewStats.scores;

        if (scores != null && scores.containsKey(verb.getCode())) {

            verbTitle.append("  ");

            // The stored value is cast to Integer, so every entry for a verb code must be an
            // Integer.
            int score = (Integer) ReviewStats.scores.get(verb.getCode());

            // Thresholds pick the color: below 50 red, 50 to 79 orange, 80 and above green; a
            // score of 65 renders as an orange "65%".
            if (score < 50) {
                verbTitle.append(score + "%", Spans.scaleSize(1f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
            }
            else if (score < 80) {
                verbTitle.append(score + "%", Spans.scaleSize(1f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
            }
            else {
                verbTitle.append(score + "%", Spans.scaleSize(1f), Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
            }

        }

        HeaderViewHolder.getCategoryView(holder).setText(verbTitle);

        // An empty interpretation hides the view instead of clearing its text, so no stale text
        // from a recycled row shows.
        if (interpretation.length() > 0) {

            HeaderViewHolder.getInterpretationView(holder).setText(this.interpretation);
            HeaderViewHolder.getInterpretationView(holder).setVisibility(View.VISIBLE);

        }
        else {

            HeaderViewHolder.getInterpretationView(holder).setVisibility(View.GONE);

        }

    }

    @Override
    public boolean equals(Object obj) {

        return false;

    }

    /**
     * Holds the three views found once at construction; the static getters return those fields for
     * bindViewHolder.
     */
    public static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView categoryView;
        public TextView interpretationView;

        public ImageView iconView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            categoryView = view.findViewById(R.id.verb_category);
            interpretationView = view.findViewById(R.id.verb_interpretation);
            iconView = view.findViewById(R.id.verb_grammar_detail_icon);
        }

        public static ImageView getIconView(HeaderViewHolder headerViewHolder) {
            return headerViewHolder.iconView;
        }

        public static TextView getCategoryView(HeaderViewHolder header) {
            return header.categoryView;
        }

        public static TextView getInterpretationView(HeaderViewHolder header) {
            return header.interpretationView;
        }

        @Override
        public void onClick(View v) {

            super.onClick(v);

        }

    }
}

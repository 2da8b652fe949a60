/*
 * Shows one grammar entry as a list row. The adapter inflates the grammar layout and builds a
 * GrammarHolder, which requires a PhraseAdapter. bindGrammar then paints the holder from the
 * entry, the user's language and a stored module preference. The background follows the entry's
 * tracking level, and the text dims when the entry is locked or has no content in that language. A
 * quiz summary appears only for entries with reference verbs. The visible flag, cleared by hide,
 * controls the star icon, and tapping the star toggles activation through the flexible-adapter
 * holder. Header calls are accepted, but getHeader returns null.
 */
package app.learning.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import app.grammar2.GrammarEntry;
import app.phraseadapter.PhraseAdapter;
import app.prefs.AppPreferences;
import app.display.IconTintHelper;
import phrases.learning.PhraseHeaderItem;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 Custom row to be displayed in 'detailed' RecyclerView
 **/
public class GrammarRow extends AbstractFlexibleItem implements ISectionable, Serializable {

    /**
     * Starts true and is returned unchanged by isEnabled.
     */
    public boolean enabled;

    // info about item to be displayed
    public GrammarEntry point;
    /**
     * Starts true and only hide clears it; while false, bindGrammar hides the favourite star.
     */
    public boolean visible;

    /**
     * Rows are selectable and draggable from the start; bindGrammar needs point, which only the
     * two-argument constructor sets.
     */
    public GrammarRow(String key) {
        enabled = true;
        visible = true;
        setSelectable(true);
        setDraggable(true);
    }

    public GrammarRow(String key, GrammarEntry point) {
        this(key);
        this.point = point;
    }

    @Override
    public PhraseHeaderItem getHeader() { return null; }

    public GrammarEntry getPoint() {
        return this.point;
    }

    public void hide() { visible = false; }

    public void setProgress(PhraseHeaderItem progress) {}

    @Override
    public void setHeader(IHeader item) {
        // The cast runs before setProgress, so a header of any other type throws
        // ClassCastException here.
        setProgress((PhraseHeaderItem) item);
    }

    /* LAYOUT & HOLDER */

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_grammar_learning_row;
    }

    @Override
    public GrammarHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // This row must live in a PhraseAdapter; any other adapter throws ClassCastException when
        // the holder is built.
        return new GrammarHolder(v, (PhraseAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindGrammar(adapter, (GrammarHolder) holder, position, payloads);
    }

    public void bindGrammar(FlexibleAdapter adapter, GrammarHolder holder, int position, List payloads) {
        // Context and language are read on every bind, so a language change shows on the next
        // rebind without rebuilding the row.
        Context context = holder.itemView.getContext();
        String userlang = AppPreferences.getLanguage(context);

        // background color is depending on the tracking
        int background_color;
        // Tracking 1, 2 and 3 map to red, orange and green; 0 and any other value, such as 7 or
        // -1, fall to grey.
        switch (point.getTracking()) {
            case 1: background_color = R.color.ja_light_red; break;
            case 2: background_color = R.color.ja_light_orange; break;
            case 3: background_color = R.color.ja_light_green; break;
            case 0: default: background_color = R.color.ja_light_grey;
        }
        // Set on every bind because recycled holders keep the previous row's background.
        holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), background_color, null));

        // title and description
        holder.titleView.setText(point.getTitle(userlang));
        holder.descriptionView.setText(point.getDescription(userlang));

        // grade and jlpt levels
        holder.jlptView.setText("JLPT N" + point.getJlpt());
        // grade icon
        String grafitti_res = "belt_" + point.getGrade();
        // For grade 2 the name is belt_2; getIdentifier looks up a drawable of that name in this
        // package and returns 0 when none exists.
        String res_id = String.valueOf(grafitti_res);
        int resID = context.getResources().getIdentifier(res_id, "drawable", context.getPackageName());
        holder.gradeIcon.setImageDrawable(ContextCompat.getDrawable(context, resID));

        // starred or not
        if (point.isFavorite()) {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_yellow);
        } else {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_medium_grey);
        }

        // check premium
        int grammar_module_installed = AppPreferences.getPreferences(context, "grammar_module_prefs").getInt("module_installed", 0);

        // if is not installed
        if ((getPoint().getPremium() == 1 && grammar_module_installed == 0) || getPoint().getContent(userlang).length() == 0) {
            // Both branches set all three colours, so a recycled holder never keeps the dimmed or
            // normal colours of its previous row.
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
            holder.jlptView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        } else {
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_grey, null));
            holder.jlptView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        }

        // quiz size
        holder.quizOverallArea.setVisibility(View.GONE);
        if (point.getRefVerbs().size() > 0) {
            Spanner spanner1 = new Spanner();
            // Scores split at 50 and 80: 42 is red, 65 orange, and 80 or more green; any negative
            // value means no score yet.
            int one_score = point.getAverageScore();
            if (one_score > -1) {
                spanner1.append(context.getString(R.string.quiz_overall)+": ");
                if (one_score < 50) {
                    spanner1.append(one_score + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
                } else if (one_score < 80) {
                    spanner1.append(one_score + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
                } else {
                    spanner1.append(one_score + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
                }
            } else {
                // Here the score is negative, so the conditional adds an empty prefix and only the
                // quiz-available label is shown, in blue.
                spanner1.append((one_score > -1 ? one_score : "" ) + context.getString(R.string.quiz_available), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)));
            }
            holder.quizOverallView.setText(spanner1);
            holder.quizOverallArea.setVisibility(View.VISIBLE);
        }

        // hiding star icon
        if (visible) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        // current word
        holder.favoriteIcon.setTag(getPoint().getId());
    }

    /* item holder */
    public static class GrammarHolder extends FlexibleViewHolder {

        // favorite star icon
        public ImageView favoriteIcon;

        // title and description
        public TextView titleView;
        public TextView descriptionView;

        // quiz summary
        public LinearLayout quizOverallArea;
        public TextView quizOverallView;

        // grade and jlpt levels
        public ImageView gradeIcon;
        public TextView jlptView;

        public GrammarHolder(View parent, PhraseAdapter adapter) {
            super(parent, adapter);

            // favorite star icon
            favoriteIcon = parent.findViewById(R.id.image_grammar_favorite);
            // The star bypasses the row click and toggles the holder's activation state in the
            // flexible adapter instead.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActivation();
                }
            });

            // title and description
            jlptView = parent.findViewById(R.id.grammar_jlpt);
            gradeIcon = parent.findViewById(R.id.grammar_grade);
            titleView = parent.findViewById(R.id.grammar_titre);
            descriptionView = parent.findViewById(R.id.grammar_description);

            // quiz summary
            quizOverallView = parent.findViewById(R.id.grammar_quiz_overall);
            quizOverallArea = parent.findViewById(R.id.grammar_quiz_overall_area);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
    /* END LAYOUT & HOLDER */

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Builds a filterable FlexibleAdapter list row for one GrammarEntry. The row has no section:
 * getHeader returns null and every setHeader discards what it is given. The adapter must be a
 * GrammarListAdapter, because the view holder sends favorite-icon clicks to that adapter's item
 * action listener, using the grammar id that bindData stores as the icon's tag. bindData colors
 * the row by tracking level and fills the text in the display language. It picks a belt icon by
 * grade, tints the favorite star, greys out entries that aren't available, and shows a quiz score
 * only when the entry has reference verbs.
 */
package app.ui.grammar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.display.IconTintHelper;
import app.grammar2.GrammarEntry;
import app.prefs.AppPreferences;
import grammar.module.GrammarListAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import phrases.learning.PhraseHeaderItem;

public class GrammarItem extends AbstractFlexibleItem implements ISectionable, IFilterable<String>, Serializable
{
    /**
     * The grammar represented by this item.
     */
    public GrammarEntry grammar;
    public boolean enabled = true;
    public boolean favoriteVisible = true;

    @Override
    public GrammarViewHolder createViewHolder(View view, FlexibleAdapter adapter)
    {
        // Any adapter that isn't a GrammarListAdapter throws ClassCastException here.
        return new GrammarViewHolder(view, (GrammarListAdapter) adapter);
    }

    @Override
    public PhraseHeaderItem getHeader() {
        // Always null, so these rows never appear under a section header.
        return null;
    }

    public GrammarItem(String id) {
        setSelectable(true);
        setEnabled(true);
    }

    public GrammarEntry getGrammar() {
        return grammar;
    }

    /**
     * Intentionally keeps nothing.
     */
    public void setHeader(PhraseHeaderItem header) {
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_grammar_learning_row;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality; hashCode stays Object's, which matches it.
        return this == obj;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads)
    {
        bindData(adapter, (GrammarItem.GrammarViewHolder)viewHolder, position, payloads);
    }

    @Override
    public void setHeader(IHeader header) {
        // The cast still runs, so a header of another type throws ClassCastException even though
        // it would be discarded.
        this.setHeader((PhraseHeaderItem) header);
    }

    /**
     * The list search filter: the rows come from the database search, and a row stays when one of
     * its titles or descriptions holds the text, case ignored as LIKE does.
     */
    @Override
    public boolean filter(String constraint) {
        // constraint must be non-null. Both sides are lower-cased with the default locale, and the
        // fields are joined with newlines so a match can't span two fields, for example "Te"
        // matches a title "te-form".
        String text = constraint.toLowerCase();
        return (grammar.titleEn + "\n" + grammar.titleFr + "\n" + grammar.titleTrad + "\n" + grammar.descriptionEn
                + "\n" + grammar.descriptionFr + "\n" + grammar.descriptionTrad).toLowerCase().contains(text);
    }

    /**
     * Wraps the given grammar entry.
     * @param grammar
     */
    public GrammarItem(String id, GrammarEntry grammar) {
        this(id);

        // grammar stays null when only the (id) constructor is used, but bindData and filter both
        // need it.
        this.grammar = grammar;
    }

    public static class GrammarViewHolder extends FlexibleViewHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView gradeIcon;
        public TextView jlptView;
        public ImageView favoriteIcon;
        public TextView quizOverallView;
        public LinearLayout quizOverallArea;


        public GrammarViewHolder(View view, GrammarListAdapter adapter)
        {
            super(view, adapter);

            favoriteIcon = (ImageView) view.findViewById(R.id.image_grammar_favorite);
            jlptView = (TextView) view.findViewById(R.id.grammar_jlpt);
            gradeIcon = (ImageView) view.findViewById(R.id.grammar_grade);
            titleView = (TextView) view.findViewById(R.id.grammar_titre);
            descriptionView = (TextView) view.findViewById(R.id.grammar_description);
            quizOverallView = (TextView) view.findViewById(R.id.grammar_quiz_overall);
            quizOverallArea = (LinearLayout) view.findViewById(R.id.grammar_quiz_overall_area);

            // Add this to avoid multiple selection with recycling when favorite icon is pressed (as this view is not the full row...)
            favoriteIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // The position is read when the click happens, not at bind time, so it follows
                    // any moves in the list.
                    int position = getFlexibleAdapterPosition();
                    // The tag is the grammar id that bindData set, and it is cast to Long. The
                    // click is routed here instead of to the row, so pressing the star doesn't
                    // select the row.
                    adapter.getItemActionListener().onItemAction((Long)view.getTag(), position);
                }
            });
        }

        @Override
        public void onClick(View view)
        {
            super.onClick(view);
        }
    }

    public void bindData(FlexibleAdapter adapter, GrammarViewHolder holder, int position, List payloads)
    {
        Context context = holder.itemView.getContext();

        String language = AppPreferences.getLanguage(context);

        int tracking = grammar.getTracking();
        int rowColorRes;
        // Tracking 1 is red, 2 orange, 3 green; 0 and any other value fall back to grey.
        switch(tracking) {
            case 1:
                rowColorRes = R.color.ja_light_red;
                break;

            case 2:
                rowColorRes = R.color.ja_light_orange;
                break;

            case 3:
                rowColorRes = R.color.ja_light_green;
                break;

            case 0:
            default:
                rowColorRes = R.color.ja_light_grey;
                break;
        }
        // Set on every bind because recycled holders keep the previous background.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, rowColorRes));

        holder.titleView.setText(grammar.getTitle(language));
        holder.descriptionView.setText(grammar.getDescription(language));

        // For example, a JLPT level of 3 gives "JLPT N3".
        String jlptDescription = "JLPT N" + grammar.getJlpt();
        holder.jlptView.setText(jlptDescription);
        // The drawable is looked up by name, so grade 2 looks for "belt_2". getIdentifier returns
        // 0 when no such drawable exists, so each grade needs a matching drawable.
        int resId = context.getResources().getIdentifier(String.valueOf("belt_" + grammar.getGrade()), "drawable", context.getPackageName());
        holder.gradeIcon.setImageDrawable(ContextCompat.getDrawable(context, resId));
        if(grammar.isFavorite()) {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_yellow);
        } else {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_medium_grey);
        }

        SharedPreferences prefs = AppPreferences.getPreferences(context, "grammar_module_prefs");
        // A missing key gives 0, which counts as not installed.
        int premium = prefs.getInt("module_installed", 0);

        // An entry is available when it isn't marked premium (anything but 1) or the module is
        // installed (any nonzero value), and it also has content in the display language. For
        // example, premium 1 with the preference at 0 is greyed out even when content exists.
        if( ((getGrammar().getPremium() != 1) || (premium != 0))&& (getGrammar().getContent(language).length() > 0))
        {
            // grammar is available and has content in the display language: default text colors
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_black, null));
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_grey, null));
            // This later call replaces the one above it, so the description ends up dark blue.
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_dark_blue, null));
        }
        else
        {
            // grammar is part of the premium set and the premium set is not installed, or there is no content
            // for the display language: grey out the text to let user know it is not available
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
            holder.descriptionView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_medium_dark_grey, null));
        }

        // Hidden first so a recycled row doesn't keep the score area of another entry.
        holder.quizOverallArea.setVisibility(View.GONE);
        if(grammar.getRefVerbs().size() > 0)
        {
            //show quiz score for this grammar point only if verbs are defined for it
            Spanner result = new Spanner();
            int quizScore = grammar.getAverageScore();
            // A score of -1 or below means no score yet, and the row shows the quiz-available text
            // instead.
            if(quizScore > -1)
            {
                result.append(context.getString(R.string.quiz_overall) + ": ");
                // 0 to 49 is red, 50 to 79 orange, 80 and above green; for example, 65 shows "65%"
                // in orange.
                if (quizScore < 50) {
                    //red
                    result.append(quizScore + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
                } else if (quizScore < 80) {
                    //orange
                    result.append(quizScore + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_orange)));
                } else {
                    //green
                    result.append(quizScore + "%", Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
                }
            }else
            {
                result.append("" + context.getString(R.string.quiz_available), Spans.foreground(ContextCompat.getColor(context, R.color.ja_dark_blue)));
            }
            holder.quizOverallView.setText(result);
            holder.quizOverallArea.setVisibility(View.VISIBLE);
        }

        if(favoriteVisible)
        {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
        // Read back by the favorite icon's click listener in the view holder.
        holder.favoriteIcon.setTag(grammar.getId());
    }
}

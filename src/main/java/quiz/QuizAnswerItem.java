/*
 * Builds one non-selectable answer row for a quiz list. Each row holds the answer text, a state
 * code that picks its colors and a highlighted flag that colors the card behind it. Every
 * bindAnswer first resets elevation and the base white-and-dark-blue colors, then applies the
 * state colors and the highlight. The item keeps no reference to its view, so callers change state
 * or highlighted and have the adapter rebind the row to show the change.
 */
package quiz;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;


import java.io.Serializable;
import java.util.List;


import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class QuizAnswerItem extends AbstractFlexibleItem implements Serializable {
    public String answer;
    public boolean highlighted = false;
    /**
     * State codes: 1 is green, 2 is orange, 3 is red, and 0 or any other value is the plain white
     * card with dark blue text.
     */
    public int state = 0;
    /**
     * Stays "" when only the label-only constructor is used, because that constructor does not
     * store its argument.
     */
    public String label = "";

    /**
     * answer must be non-null before binding, since bindAnswer calls trim on it.
     */
    public QuizAnswerItem(String label, String answer) {
        this(label);
        this.label = label;
        this.answer = answer;
    }

    public QuizAnswerItem(String label) {
        super();
        setSelectable(false);
    }

    @Override
    public QuizAnswerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new QuizAnswerViewHolder(view, adapter);
    }

    public String getAnswer() {
        return this.answer;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_spdrdg_quiz_answer_row;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindAnswer(adapter, (QuizAnswerViewHolder) holder, position, payloads);
    }

    public void bindAnswer(FlexibleAdapter adapter, final QuizAnswerViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // Only the displayed text is trimmed; getAnswer still returns the untrimmed string.
        QuizAnswerViewHolder.getAnswerView(holder).setText(answer.trim());
        // The reset to elevation 5 and the base colors comes before the switch because a recycled
        // holder can still carry another row's state colors.
        QuizAnswerViewHolder.getCard(holder).setCardElevation(5f);
        QuizAnswerViewHolder.getCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_white,null));
        QuizAnswerViewHolder.getAnswerView(holder).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_dark_blue,null));

        // Example: state 2 gives orange text on a light orange card, while state 7 reaches default
        // and gives the same look as state 0.
        switch (state) {
            case 1:
                QuizAnswerViewHolder.getAnswerView(holder).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_green,null));
                QuizAnswerViewHolder.getCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_light_green,null));
                break;
            case 2:
                QuizAnswerViewHolder.getAnswerView(holder).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_orange,null));
                QuizAnswerViewHolder.getCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_light_orange,null));
                break;
            case 3:
                QuizAnswerViewHolder.getAnswerView(holder).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_red,null));
                QuizAnswerViewHolder.getCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_light_red,null));
                break;
            case 0:
            default:
                QuizAnswerViewHolder.getAnswerView(holder).setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_dark_blue,null));
                QuizAnswerViewHolder.getCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_white,null));
                break;
        }

        // The outer background card turns dark blue to mark the highlighted answer and transparent
        // otherwise; both branches set it so a recycled holder never keeps a stale highlight.
        if (highlighted) {
            QuizAnswerViewHolder.getBackgroundCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.ja_dark_blue,null));
        } else {
            QuizAnswerViewHolder.getBackgroundCard(holder).setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.colorTransparent,null));
        }
    }

    /**
     * The row layout must contain background and cardview CardViews plus a text TextView; the
     * static getters return these same fields for bindAnswer.
     */
    public static class QuizAnswerViewHolder extends FlexibleViewHolder {
        public CardView backgroundCard;
        public CardView card;
        public TextView answerView;

        public QuizAnswerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            backgroundCard = view.findViewById(R.id.background);
            card = view.findViewById(R.id.cardview);
            answerView = view.findViewById(com.yalantis.ucrop.R.id.text);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

        public static TextView getAnswerView(QuizAnswerViewHolder holder) {
            return holder.answerView;
        }

        public static CardView getCard(QuizAnswerViewHolder holder) {
            return holder.card;
        }

        public static CardView getBackgroundCard(QuizAnswerViewHolder holder) {
            return holder.backgroundCard;
        }
    }
}

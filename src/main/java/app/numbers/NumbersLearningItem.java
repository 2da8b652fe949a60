/*
 * Fills one RecyclerView row for a numbers vocabulary entry. bindData reads the numbers module
 * preferences and the app language, then builds the Japanese line from the kanji or the romaji,
 * turning "|"-separated alternatives into "a / b". It also colours the success percentage by range
 * and shows or hides the value and comment views. Item identity rests only on resultId, through
 * equals and hashCode. The nested holder looks up its child views once, and bindData reaches them
 * through its static getters.
 */
package app.numbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.vocabulary2.Vocabulary;
import app.common.items.BaseItem2;
import app.display.IconTintHelper;
import app.common.holders.BaseViewHolder;

import java.util.List;
import java.util.StringTokenizer;

public class NumbersLearningItem extends BaseItem2 {

    /**
     * Sole basis of equals and hashCode, so it must be non-null: both methods dereference it
     * directly.
     */
    public final String resultId;
    /**
     * Public and mutable, and read afresh on every bind, so a change here shows after the row is
     * rebound.
     */
    public Vocabulary phrase;

    public Vocabulary getPhrase() {
        return phrase;
    }

    public NumbersLearningItem(String resultId, Vocabulary phrase) {
        this.resultId = resultId;
        this.phrase = phrase;
    }

    @Override
    public NumbersLearningViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        return new NumbersLearningViewHolder(itemView, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_numbers_learning_list_row;
    }

    @Override
    public boolean equals(Object obj) {

        // Only resultId is compared, so two items with different phrases but the same resultId are
        // equal; null or another type returns false.
        if (obj instanceof NumbersLearningItem) {
            NumbersLearningItem itemObj = (NumbersLearningItem) obj;
            return resultId.equals(itemObj.resultId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return resultId.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter ia, RecyclerView.ViewHolder h, int pos, List pays) {
        // The cast relies on the holder having been built by createViewHolder for this item type.
        bindData(ia, (NumbersLearningViewHolder) h, pos, pays);
    }

    public void bindData(ItemAdapter adapter, NumbersLearningViewHolder holder, int pos, List pays) {

        Context context = holder.itemView.getContext();

        //get user prefs
        SharedPreferences prefs = AppPreferences.getPreferences(context, "numbers_module_prefs");
        String locale = AppPreferences.getLanguage(context);

        String display = "";

        //set correct japanese locale
        JaSenseiApplication.setJapaneseLocale(NumbersLearningViewHolder.getJapaneseText(holder));

        String kanji = phrase.getKanji();

        //display kanji by default
        String designation = prefs.getString("learning_display_japonais", "kanji");

        if (!designation.equals("kanji"))
            kanji = phrase.getRomaji();

        // The default row tag is the bare value, e.g. 7 becomes "7".
        String tag = String.valueOf(phrase.getValue());

        if (kanji.length() > 0) {
            //check if it's a phrase with multiple versions
            StringTokenizer st = new StringTokenizer(kanji, "|");

            // StringTokenizer skips empty tokens, so "a||b" gives two tokens and a string of only
            // "|" gives none, which leaves display empty.
            if (st.countTokens() > 0) {

                StringBuilder sb = new StringBuilder();

                //concatenate phrase
                while (st.hasMoreTokens()) {
                    sb.append(st.nextToken());
                    // The separator is appended after every token, trailing one included, and is
                    // cut off below.
                    sb.append(" / ");
                }

                // This checks the romaji even when kanji is displayed, so the tag marks two
                // readings either way: value 4 with romaji "shi|yon" gives the tag "4_1|4_2". It
                // is only reached when the displayed text has tokens.
                if (phrase.getRomaji().contains("|"))
                    tag = phrase.getValue() + "_1|" + phrase.getValue() + "_2";

                //trim trailing separator
                String finalTruncatedString = "";
                // Removes the last three characters, the trailing " / ": "一|壱" builds "一 / 壱 / "
                // and ends as "一 / 壱".
                if (sb.length() >= 3)
                    finalTruncatedString = sb.substring(0, sb.length() - 3);

                display = finalTruncatedString;
            }
        }

        holder.itemView.setTag(tag);

        if (phrase.isFavorite())
            IconTintHelper.tintImageView(context, NumbersLearningViewHolder.getFavoriteImage(holder), R.color.ja_yellow);
        else
            IconTintHelper.tintImageView(context, NumbersLearningViewHolder.getFavoriteImage(holder), R.color.ja_medium_grey);

        NumbersLearningViewHolder.getValueText(holder).setText(String.valueOf(phrase.getValue()));
        NumbersLearningViewHolder.getJapaneseText(holder).setText(display);

        // Gone rather than invisible, so an empty line takes no space in the row.
        if (display.length() == 0)
            NumbersLearningViewHolder.getJapaneseText(holder).setVisibility(View.GONE);
        else
            NumbersLearningViewHolder.getJapaneseText(holder).setVisibility(View.VISIBLE);

        //get success percentage
        int percentage = phrase.getSuccessPercent();

        NumbersLearningViewHolder.getPercentageText(holder).setText(String.valueOf(percentage) + "%");

        //compute color according to success percentage
        if (percentage < 50 && percentage > 0) {
            NumbersLearningViewHolder.getStatisticsText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_red));
            NumbersLearningViewHolder.getPercentageText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_red));
        } else if (percentage < 80 && percentage > 0) {
            NumbersLearningViewHolder.getStatisticsText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_orange));
            NumbersLearningViewHolder.getPercentageText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_orange));
        } else if (percentage >= 80) {
            NumbersLearningViewHolder.getStatisticsText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_green));
            NumbersLearningViewHolder.getPercentageText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_green));
        } else {
            NumbersLearningViewHolder.getStatisticsText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            NumbersLearningViewHolder.getPercentageText(holder).setTextColor(ContextCompat.getColor(context, R.color.ja_black));
        }

        // The favourite icon carries the row id as its tag.
        NumbersLearningViewHolder.getFavoriteImage(holder).setTag(phrase.getRowId());

        // Defaults to 1; only the value 0 hides the number.
        int showValue = prefs.getInt("learning_display_value", 1);

        if (showValue == 0)
            NumbersLearningViewHolder.getValueText(holder).setVisibility(View.GONE);
        else
            NumbersLearningViewHolder.getValueText(holder).setVisibility(View.VISIBLE);

        String comment = "";

        // get comment depending on locale
        if (locale.equals("fr"))
            comment = phrase.getCommentFr();
        else
            comment = phrase.getCommentEn();

        int showComment = prefs.getInt("learning_display_comment", 1);
        // The comment shows only if it is longer than two characters and the preference is exactly
        // 1. This differs from the value toggle, where only 0 hides.
        if (comment.length() > 2 && showComment == 1) {
            NumbersLearningViewHolder.getCommentText(holder).setText(comment);
            NumbersLearningViewHolder.getCommentText(holder).setVisibility(View.VISIBLE);
        } else
            NumbersLearningViewHolder.getCommentText(holder).setVisibility(View.GONE);
    }

    /**
     * Holds the row's child views so each bind reuses them instead of searching the layout again.
     */
    public static class NumbersLearningViewHolder extends BaseViewHolder {

        public final TextView japaneseText;
        public final TextView commentText;
        public final TextView statisticsPercentage;
        public final TextView statisticsText;
        public final ImageView favoriteImage;
        public final TextView valueText;

        /**
         * Each view is looked up once per holder, from the itemView set up by the superclass
         * constructor.
         */
        public NumbersLearningViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);

            //init views
            this.statisticsPercentage = itemView.findViewById(R.id.text_numbers_learning_phrase_statistics_percentage);
            this.commentText = itemView.findViewById(R.id.numbers_learning_phrase_comment);
            this.favoriteImage = itemView.findViewById(R.id.image_numbers_learning_phrase_favorite);
            this.japaneseText = itemView.findViewById(R.id.numbers_learning_phrase_japanese);
            this.valueText = itemView.findViewById(R.id.numbers_learning_phrase_value);
            this.statisticsText = itemView.findViewById(R.id.text_numbers_learning_phrase_statistics);

        }

        /**
         * Adds nothing beyond the superclass click handling.
         */
        @Override
        public void onClick(View view) {
            super.onClick(view);
        }

        /**
         * Static accessors taking the holder explicitly; bindData reaches every child view through
         * them.
         */
        public static TextView getJapaneseText(NumbersLearningViewHolder holder) {
            return holder.japaneseText;
        }

        public static ImageView getFavoriteImage(NumbersLearningViewHolder holder) {
            return holder.favoriteImage;
        }

        public static TextView getValueText(NumbersLearningViewHolder holder) {
            return holder.valueText;
        }

        public static TextView getPercentageText(NumbersLearningViewHolder holder) {
            return holder.statisticsPercentage;
        }

        public static TextView getStatisticsText(NumbersLearningViewHolder holder) {
            return holder.statisticsText;
        }

        public static TextView getCommentText(NumbersLearningViewHolder holder) {
            return holder.commentText;
        }
    }
}

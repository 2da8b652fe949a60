/*
 * Represents one row of a kanji test result list, holding the answer data for a single question
 * and rendering it into a recycled row view. The item adapter calls createViewHolder with the
 * layout from getLayoutRes, then bindViewHolder, which casts the holder and passes it to bindData.
 * bindData shows the question number, the kanji with its reading, a score percentage colored by
 * band, and a check or cross icon chosen from correctAnswer. The nested holder looks up the row's
 * views once, so binding only sets values.
 */
package app.kanjitest;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import app.display.IconTintHelper;
import app.common.holders.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class KanjiTestResultItem extends BaseItem2 implements Serializable {

    public final String resultId;
    public final long duration;
    public final int questionNumber;
    public final String correctAnswer;
    public final String kanji;
    public final String reading;
    public final int rightCount;
    /**
     * The right and wrong counts are used only to derive the percentage shown in the row.
     */
    public final int wrongCount;

    public KanjiTestResultItem(String resultId, long duration, int questionNumber, String correctAnswer, String kanji, String reading, int rightCount, int wrongCount) {

        this.resultId = resultId;
        this.duration = duration;
        this.questionNumber = questionNumber;
        this.correctAnswer = correctAnswer;
        this.kanji = kanji;
        this.reading = reading;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;

        // Result rows are marked non-selectable for the list.
        setSelectable(false);
    }

    @Override
    public KanjiTestResultViewHolder createViewHolder(View itemView, ItemAdapter adapter) {
        return new KanjiTestResultViewHolder(itemView, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_test_result_row;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof KanjiTestResultItem) {
            KanjiTestResultItem itemObj = (KanjiTestResultItem) obj;
            // Identity rests on resultId alone, so two items with the same id are equal whatever
            // their counts. hashCode uses the same field so it stays consistent with equals.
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
        // The cast requires the adapter to pair this item with the holder built by
        // createViewHolder.
        bindData(ia, (KanjiTestResultViewHolder) h, pos, pays);
    }

    public void bindData(ItemAdapter adapter, KanjiTestResultViewHolder holder, int pos, List pays) {

        Context context = holder.itemView.getContext();

        KanjiTestResultViewHolder.getNumberText(holder).setText(context.getString(R.string.question_number, questionNumber));
        KanjiTestResultViewHolder.getTextView(holder).setText(kanji + " " + reading);

        int percentage = 0;
        // Integer division truncates: 7 right and 3 wrong give 700 / 10 = 70. With no answers at
        // all, the percentage stays 0 instead of dividing by zero.
        int questionsCount = rightCount + wrongCount;
        if (questionsCount > 0)
            percentage = (int) Math.floor((100 * rightCount) / questionsCount);

        KanjiTestResultViewHolder.getPercentageText(holder).setText(percentage + "%");

        // The color bands are below 50 red, 50 to 79 orange, and 80 and up green, so 70 shows
        // orange.
        if (percentage < 50)
            KanjiTestResultViewHolder.getPercentageText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        else if (percentage < 80)
            KanjiTestResultViewHolder.getPercentageText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_orange, null));
        else
            KanjiTestResultViewHolder.getPercentageText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_green, null));

        //hide favorite icon
        KanjiTestResultViewHolder.getFavoriteImage(holder).setVisibility(View.GONE);

        //default to wrong answer
        KanjiTestResultViewHolder.getNumberText(holder).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.ja_red, null));
        // Every bind first resets the icon to the cross with a red tint, since a recycled holder
        // may still show a check from another row.
        KanjiTestResultViewHolder.getIconImage(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clear_24dp));
        IconTintHelper.tintImageView(context, KanjiTestResultViewHolder.getIconImage(holder), R.color.ja_red);

        // Only the exact string "1" counts as correct; any other value, including null, keeps the
        // cross.
        if ("1".equals(correctAnswer)) {
            //change to good answer
            KanjiTestResultViewHolder.getIconImage(holder).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_done_black_24dp));
            IconTintHelper.tintImageView(context, KanjiTestResultViewHolder.getIconImage(holder), R.color.ja_green);
        }

    }

    /**
     * The duration is not shown by bindData, and this getter exposes it to callers.
     */
    public long getDuration() {
        return this.duration;
    }

    /**
     * Caches the row's views from the layout, and its static getters return those fields to
     * bindData.
     */
    public static class KanjiTestResultViewHolder extends BaseViewHolder {

        public final ImageView favoriteImage;
        public final ImageView iconImage;
        public final TextView numberText;
        public final TextView percentageText;
        public final TextView textView;

        public KanjiTestResultViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);

            //init views
            this.favoriteImage = itemView.findViewById(R.id.image_kanji_test_result_row_favorite);
            this.iconImage = itemView.findViewById(R.id.image_kanji_test_result_row_icon);
            this.numberText = itemView.findViewById(R.id.text_kanji_test_result_row_number);
            this.percentageText = itemView.findViewById(R.id.text_kanji_test_result_row_percentage_value);
            this.textView = itemView.findViewById(R.id.text_kanji_test_result_row_text);

            //set japanese locale
            JaSenseiApplication.setJapaneseLocale(this.textView);
        }

        public static TextView getNumberText(KanjiTestResultViewHolder holder) {
            return holder.numberText;
        }

        public static TextView getTextView(KanjiTestResultViewHolder holder) {
            return holder.textView;
        }

        public static TextView getPercentageText(KanjiTestResultViewHolder holder) {
            return holder.percentageText;
        }

        public static ImageView getFavoriteImage(KanjiTestResultViewHolder holder) {
            return holder.favoriteImage;
        }

        public static ImageView getIconImage(KanjiTestResultViewHolder holder) {
            return holder.iconImage;
        }
    }
}

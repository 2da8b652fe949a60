/*
 * CursorAdapter that builds one row per number. newView inflates the row and wires the star to the
 * Learning activity's setFavoriteHandler. bindView fills the row from the cursor's current
 * position. Display options are read from the preferences on every bind, so a changed option shows
 * up on the next reload or redraw.
 */
package com.dorrevio.android.jasensei.modules.numbers.learning.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.numbers.learning.activities.Learning;

import java.util.StringTokenizer;

import app.prefs.AppPreferences;
import app.vocabulary2.Vocabulary;

/**
 * Rows of the numbers learning list. The row tag holds the audio ids played on a click and the
 * star holds the row id used by the favorite toggle; what is shown follows the options stored in
 * "numbers_module_prefs".
 */
public class NumbersLearningAdapter extends CursorAdapter {

    /**
     * Taken once from the constructor's context and reused for every row.
     */
    public final LayoutInflater inflater;

    public NumbersLearningAdapter(Context context, Cursor cursor) {
        // Flag 0 turns off automatic requery and content observing, so the list changes only when
        // a new cursor is given.
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_numbers_learning_list_row, parent, false);
        // Copied into a final local so the anonymous listener can capture it.
        final Context activity = context;
        view.findViewById(R.id.image_numbers_learning_phrase_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is passed on only when the row sits in a Learning activity; anywhere
                // else the star does nothing.
                if (activity instanceof Learning) {
                    ((Learning) activity).setFavoriteHandler(v);
                }
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "numbers_module_prefs");
        Vocabulary number = new Vocabulary(cursor);

        TextView japaneseText = view.findViewById(R.id.numbers_learning_phrase_japanese);
        TextView valueText = view.findViewById(R.id.numbers_learning_phrase_value);
        TextView commentText = view.findViewById(R.id.numbers_learning_phrase_comment);
        TextView percentageText = view.findViewById(R.id.text_numbers_learning_phrase_statistics_percentage);
        ImageView favoriteImage = view.findViewById(R.id.image_numbers_learning_phrase_favorite);

        JaSenseiApplication.setJapaneseLocale(japaneseText);

        String japanese = number.getKanji();
        // Any stored value other than "kanji" switches the row to romaji, and kanji is the default
        // when nothing is stored.
        if (!prefs.getString("learning_display_japonais", "kanji").equals("kanji"))
            japanese = number.getRomaji();

        // several readings are stored separated by "|", each with its own audio
        String tag = String.valueOf(number.getValue());
        StringBuilder display = new StringBuilder();
        // A null reading becomes an empty string, so the row shows no Japanese text. Otherwise the
        // readings are joined with " / ", for example "ichi|hitotsu" shows as "ichi / hitotsu".
        StringTokenizer st = new StringTokenizer(japanese == null ? "" : japanese, "|");
        while (st.hasMoreTokens()) {
            if (display.length() > 0)
                display.append(" / ");
            display.append(st.nextToken());
        }
        // The tag is chosen from the romaji field even in kanji mode. Two readings give two audio
        // ids, so value 4 becomes "4_1|4_2"; otherwise the tag stays "4".
        if (number.getRomaji() != null && number.getRomaji().contains("|"))
            tag = number.getValue() + "_1|" + number.getValue() + "_2";

        view.setTag(tag);
        valueText.setText(String.valueOf(number.getValue()));
        japaneseText.setText(display.toString());
        percentageText.setText(number.getSuccessPercent() + "%");

        favoriteImage.setImageResource(number.isFavorite() ? R.drawable.star_on : R.drawable.star_off);
        favoriteImage.setTag(number.getRowId());

        // The French comment is used only when the language is "fr"; every other language gets the
        // English one.
        String comment = AppPreferences.getLanguage(context).equals("fr") ? number.getCommentFr() : number.getCommentEn();
        // A comment of two characters or fewer counts as empty and hides the line. The option
        // defaults to 1, which shows the comment.
        if (comment != null && comment.length() > 2 && prefs.getInt("learning_display_comment", 1) == 1) {
            commentText.setText(comment);
            commentText.setVisibility(View.VISIBLE);
        } else {
            commentText.setVisibility(View.GONE);
        }
    }
}

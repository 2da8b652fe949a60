/*
 * Shows each word row of a vocabulary cursor with its kanji, its meaning text and a selection
 * checkbox in selection mode. A click opens a detail dialog for the word whose row id bindView
 * stored as the view id. currentWord is overwritten on every bind, so it holds only the most
 * recently bound row, not the clicked one.
 */
package app.vocabulary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dictionary.VocabWord;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;

import java.util.ArrayList;

public class VocabularyWordAdapter extends CursorAdapter {

    public final LayoutInflater inflater;
    public final String language;
    public boolean selectionMode;
    public ArrayList selectedIds;
    public VocabWord currentWord;
    public FragmentManager fragmentManager;

    public VocabularyWordAdapter(Context context, Cursor c, ArrayList selectedIds, boolean selectionMode, FragmentManager fragmentManager) {
        // true enables CursorAdapter's autoRequery for this cursor.
        super(context, c, true);

        inflater = LayoutInflater.from(context);

        language = AppPreferences.getLanguage(context);
        this.selectedIds = selectedIds;
        this.selectionMode = selectionMode;
        this.fragmentManager = fragmentManager;
    }

    public static FragmentManager getFragmentManager(VocabularyWordAdapter adapter) {
        return adapter.fragmentManager;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView kanji = view.findViewById(R.id.vocabulary_kanji);
        TextView meanings = view.findViewById(R.id.vocabulary_meaning);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_vocabulary_delete);

        currentWord = new VocabWord(cursor);

        String mTitle = currentWord.getKanji();
        String m = currentWord.getMeaningText(language, 0, false);

        // The click handler rebuilds the word id from this int view id, so row ids must fit in an
        // int to open the right word.
        view.setId(currentWord.getRowId().intValue());
        view.setTag(currentWord.getKanji());

        kanji.setText(mTitle);
        // Meaning parts joined by "|" are shown comma-separated, for example "eat|drink" becomes
        // "eat, drink".
        meanings.setText(m.replace("|", ", "));

        checkBox.setTag(currentWord.getRowId());

        // Both checked states are set explicitly because a recycled row may carry the previous
        // word's check.
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            if (selectedIds.contains(currentWord.getRowId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }

    public void setSelectedIds(ArrayList selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.fragment_vocabulary_listmanager_details_row, viewGroup, false);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The int view id is widened back to a long for the dialog's argument.
                args.putLong("args_selected_word_id_long", v.getId());
                DetailedVocabularyFragment dialog = new DetailedVocabularyFragment();
                dialog.setArguments(args);
                // The tag lookup stops a second dialog from opening while one with the same tag is
                // still attached, for example after a quick double tap.
                if (!dialog.isAdded() && getFragmentManager(VocabularyWordAdapter.this).findFragmentByTag("VOCABULARY_DIALOG_DETAILED_WORD") == null) {
                    dialog.show(getFragmentManager(VocabularyWordAdapter.this), "VOCABULARY_DIALOG_DETAILED_WORD");
                }
            }

        });
        return view;
    }

}

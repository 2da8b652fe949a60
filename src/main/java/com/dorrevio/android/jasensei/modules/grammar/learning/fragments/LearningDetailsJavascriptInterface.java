/*
 * Exposes showKanji to JavaScript in a WebView through @JavascriptInterface. The method opens a
 * DetailedKanjiFragment dialog for the given kanji string in the host activity.
 */
package com.dorrevio.android.jasensei.modules.grammar.learning.fragments;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

public class LearningDetailsJavascriptInterface {
    FragmentActivity activity;

    public LearningDetailsJavascriptInterface(FragmentActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showKanji(String selectedKanji) {
        DetailedKanjiFragment kanjiDialog = new DetailedKanjiFragment();
        Bundle args = new Bundle();
        args.putString("args_selected_kanji_string", selectedKanji);
        kanjiDialog.setArguments(args);
        // The tag identifies the dialog in the activity's support fragment manager.
        kanjiDialog.show(activity.getSupportFragmentManager(), "detailed_kanji_sheet");
    }
}

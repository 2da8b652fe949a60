package com.dorrevio.android.jasensei.modules.particles.learning.fragments;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

/**
 * Interface that is bound to WebView javascript context, so that pages
 * can show a detailed kanji sheet.
 */
public class LearningDetailsJavascriptInterface {
    FragmentActivity activity;

    public LearningDetailsJavascriptInterface(FragmentActivity a) {
        activity = a;
    }

    /**
     * Show detailed view of a kanji.
     *
     * @param selected_kanji The kanji for which we must show details.
     */
    @JavascriptInterface
    public void showKanji(String selected_kanji) {
        // Page JavaScript calls this on a WebView background thread, not the UI thread. The string
        // is passed to the fragment unchecked, null included.
        DetailedKanjiFragment detailedKanjiSheet = new DetailedKanjiFragment();
        Bundle detailedKanjiSheetArgs = new Bundle();
        detailedKanjiSheetArgs.putString(
                "args_selected_kanji_string", selected_kanji);
        detailedKanjiSheet.setArguments(detailedKanjiSheetArgs);
        detailedKanjiSheet.show(activity.getSupportFragmentManager(),
                "detailed_kanji_sheet");
    }

}

package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

/**
 * The detailed kanji sheet under the name the phrase screens open it with: same arguments
 * (args_selected_kanji_stringarray, ...) and same display as {@link DetailedKanjiFragment}.
 */
public class KanjiSheetDialog extends DetailedKanjiFragment {
}

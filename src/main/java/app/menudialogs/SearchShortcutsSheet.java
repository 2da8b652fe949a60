/*
 * Shows a bottom sheet of six shortcut cards, each of which opens a learning or list activity
 * directly in its search mode. bindViews finds the cards in the inflated layout, and
 * setupListeners attaches a click handler to each one. Every handler builds an Intent with a
 * boolean extra and passes it to launchAndDismiss, which starts the activity and closes the sheet.
 */
package app.menudialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.srs.ExpandedBottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dalrenix.list.activities.DalrenixList;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.learning.activities.DorbenoLearningActivity;

public class SearchShortcutsSheet extends ExpandedBottomSheetDialogFragment {

    /**
     * bindViews fills these card fields from the layout, and all six must be present, because
     * setupListeners calls setOnClickListener on each without a null check.
     */
    public MaterialCardView cultureBookCard;
    public MaterialCardView grammarCard;
    public MaterialCardView kanjiCard;
    public MaterialCardView lessonsCard;
    public MaterialCardView phrasesCard;
    public MaterialCardView vocabularyCard;

    public static SearchShortcutsSheet newInstance() {
        return new SearchShortcutsSheet();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_search_shortcuts_bottom_sheet, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after onCreateView has bound the card fields.
        setupListeners();
    }

    private void bindViews(View view) {
        cultureBookCard = view.findViewById(R.id.main_menu_search_shortcut_dalrenix_card);
        grammarCard = view.findViewById(R.id.main_menu_search_shortcut_grammar_card);
        kanjiCard = view.findViewById(R.id.main_menu_search_shortcut_kanji_card);
        lessonsCard = view.findViewById(R.id.main_menu_search_shortcut_lessons_card);
        phrasesCard = view.findViewById(R.id.main_menu_search_shortcut_dorbeno_card);
        vocabularyCard = view.findViewById(R.id.main_menu_search_shortcut_vocabulary_card);
    }

    private void setupListeners() {
        lessonsCard.setOnClickListener(this::onLessonsClicked);
        kanjiCard.setOnClickListener(this::onKanjiClicked);
        vocabularyCard.setOnClickListener(this::onVocabularyClicked);
        phrasesCard.setOnClickListener(this::onPhrasesClicked);
        grammarCard.setOnClickListener(this::onGrammarClicked);
        cultureBookCard.setOnClickListener(this::onCultureBookClicked);
    }

    private void onLessonsClicked(View view) {
        openLessons();
    }

    private void onKanjiClicked(View view) {
        openKanji();
    }

    public final void onVocabularyClicked(View view) {
        openVocabulary();
    }

    public final void onPhrasesClicked(View view) {
        openPhrases();
    }

    public final void onGrammarClicked(View view) {
        openGrammar();
    }

    public final void onCultureBookClicked(View view) {
        openCultureBook();
    }

    public final void openLessons() {
        Intent intent = new Intent(requireContext(), LessonsMainActivity.class);
        intent.putExtra("args_force_open_search", true);
        launchAndDismiss(intent);
    }

    public final void openKanji() {
        Intent intent = new Intent(requireContext(), LearningValneRenActivity.class);
        // The kanji screen receives a different extra key, args_force_search_mode, from the one
        // passed to the other five screens.
        intent.putExtra("args_force_search_mode", true);
        launchAndDismiss(intent);
    }

    public final void openVocabulary() {
        // This sheet uses two LearningActivity classes: this fully qualified one for vocabulary
        // and the imported one for grammar.
        Intent intent = new Intent(requireContext(), com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity.class);
        intent.putExtra("args_force_open_search", true);
        launchAndDismiss(intent);
    }

    public final void openPhrases() {
        Intent intent = new Intent(requireContext(), DorbenoLearningActivity.class);
        intent.putExtra("args_force_open_search", true);
        launchAndDismiss(intent);
    }

    public final void openGrammar() {
        Intent intent = new Intent(requireContext(), LearningActivity.class);
        intent.putExtra("args_force_open_search", true);
        launchAndDismiss(intent);
    }

    public final void openCultureBook() {
        Intent intent = new Intent(requireContext(), DalrenixList.class);
        intent.putExtra("args_force_open_search", true);
        launchAndDismiss(intent);
    }

    /**
     * The activity is started before the sheet is dismissed, and dismissAllowingStateLoss lets the
     * dismissal go through even if the fragment state has already been saved.
     */
    private void launchAndDismiss(Intent intent) {
        startActivity(intent);
        dismissAllowingStateLoss();
    }
}

/*
 * Opens either the phrases or the vocabulary flashcard screen from a bottom sheet. onCreateView
 * inflates the sheet and finds the two cards, and onViewCreated attaches their click handlers.
 * Each handler builds an explicit intent with the same boolean extra and passes it to
 * launchAndDismiss.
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
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.activities.DorbenoFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.activities.VocabularyFlashcardsMainActivity;

/**
 * Bottom sheet with two cards, for vocabulary and phrases flashcards. Each card opens its
 * module with a flag requesting the hands-free start menu, then closes the sheet.
 */
public class HandfreeShortcutsSheet extends ExpandedBottomSheetDialogFragment {

    private MaterialCardView phrasesCard;
    private MaterialCardView vocabularyCard;

    /**
     * No arguments bundle is set; the sheet needs no input.
     */
    public static HandfreeShortcutsSheet newInstance() {
        return new HandfreeShortcutsSheet();
    }

    private void bindViews(View root) {
        phrasesCard = root.findViewById(R.id.main_menu_handfree_shortcut_dorbeno_card);
        vocabularyCard = root.findViewById(R.id.main_menu_handfree_shortcut_vocabulary_card);
    }

    private void bindClickListeners() {
        vocabularyCard.setOnClickListener(this::onVocabularyCardClicked);
        phrasesCard.setOnClickListener(this::onPhrasesCardClicked);
    }

    private void onVocabularyCardClicked(View view) {
        launchVocabulary();
    }

    private void onPhrasesCardClicked(View view) {
        launchPhrases();
    }

    /**
     * The activity is started before the sheet closes, and the state-loss variant keeps the
     * dismissal from throwing if state was already saved.
     */
    private void launchAndDismiss(Intent intent) {
        startActivity(intent);
        dismissAllowingStateLoss();
    }

    private void launchPhrases() {
        // requireContext() throws if the fragment is not attached, so this runs only from a click
        // on a live sheet.
        Intent intent = new Intent(requireContext(), DorbenoFlashcardsMainActivity.class);
        // Both launches put the same key with the value true.
        intent.putExtra("args_force_open_handfree_start_menu", true);
        launchAndDismiss(intent);
    }

    private void launchVocabulary() {
        Intent intent = new Intent(requireContext(), VocabularyFlashcardsMainActivity.class);
        intent.putExtra("args_force_open_handfree_start_menu", true);
        launchAndDismiss(intent);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(
                R.layout.fragment_main_handfree_shortcuts_bottom_sheet,
                container,
                false
        );
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached after onCreateView has filled the card fields; the fields are
        // used without null checks, so both cards must exist in the layout.
        bindClickListeners();
    }
}

/*
 * Forwards each Material Slider value change, with the slider, new value and fromUser flag, to the
 * static onSliderValueChanged of VocabularyFlashcardsMainFragment, together with the fragment
 * instance held since construction.
 */
package app.vocabulary4;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.modules.vocabulary.flashcards.fragments.VocabularyFlashcardsMainFragment;

public final class FlashcardSliderListener implements Slider.OnChangeListener {
    public final VocabularyFlashcardsMainFragment fragment;

    public FlashcardSliderListener(VocabularyFlashcardsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        VocabularyFlashcardsMainFragment.onSliderValueChanged(fragment, slider, value, fromUser);
    }
}

/*
 * Forwards each Material Slider value change, with the slider, the value and the fromUser flag, to
 * a static handler on ValraNixMainFragment, together with the fragment instance held here.
 */
package app.kanaflashcards;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.modules.kana.flashcards.fragments.ValraNixMainFragment;

public final class KanaFlashcardsSliderListener implements Slider.OnChangeListener {
    public final ValraNixMainFragment fragment;

    public KanaFlashcardsSliderListener(ValraNixMainFragment kanaFlashcardsMainFragment) {
        this.fragment = kanaFlashcardsMainFragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        ValraNixMainFragment.onSliderValueChanged(this.fragment, slider, value, fromUser);
    }
}

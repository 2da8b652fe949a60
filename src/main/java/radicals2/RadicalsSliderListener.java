/*
 * Passes each Material Slider change to the flashcards fragment's static handler, with the
 * fragment given at construction as the first argument.
 */
package radicals2;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment;

/**
 * Forwards slider value changes to the radicals flashcards fragment
 * @see RadicalsFlashcardsMainFragment
 */

public final class RadicalsSliderListener implements Slider.OnChangeListener {

    private final RadicalsFlashcardsMainFragment fragment;

    public RadicalsSliderListener(RadicalsFlashcardsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser){
        // fromUser is forwarded unchanged, so the handler can tell user drags from programmatic
        // updates.
        RadicalsFlashcardsMainFragment.handleSliderChange(fragment, slider, value, fromUser);
    }
}

package radicals2;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.i_2;
import com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment;

/**
 * Forwards slider value changes to the radicals flashcards fragment
 * @see RadicalsFlashcardsMainFragment
 */

public final class RadicalsSliderListener implements Slider.a_2 {

    private final RadicalsFlashcardsMainFragment fragment;

    public RadicalsSliderListener(RadicalsFlashcardsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object slider, float value, boolean fromUser) {
        // Hands this listener and the untyped arguments on to i_2.a.
        i_2.a(this, slider, value, fromUser);
    }

    @Override
    public final void b(Slider slider, float value, boolean fromUser){
        // Passes the change on together with the fragment held since construction.
        RadicalsFlashcardsMainFragment.handleSliderChange(fragment, slider, value, fromUser);
    }
}

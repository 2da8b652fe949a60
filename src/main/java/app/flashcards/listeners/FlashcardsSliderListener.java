package app.flashcards.listeners;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.i_2;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.DorbenoFlashcardsMainFragment;

/**
 * Forwards slider value changes to the dorbeno flashcards fragment.
 */
public final class FlashcardsSliderListener implements Slider.a_2 {
    /**
     * The fragment that receives every value change from this listener.
     */
    public final DorbenoFlashcardsMainFragment fragment;

    public FlashcardsSliderListener(DorbenoFlashcardsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.google.android.material.slider.Slider.a_2
    public void a(Object obj, float value, boolean fromUser) {
        // Forwards to the library's shared handling with the same arguments.
        i_2.a(this, obj, value, fromUser);
    }


    @Override // com.google.android.material.slider.Slider.a_2
    public final void b(Slider slider, float value, boolean fromUser) {
        // Passes the held fragment to the static handler.
        DorbenoFlashcardsMainFragment.onSliderValueChange(this.fragment, slider, value, fromUser);
    }
}

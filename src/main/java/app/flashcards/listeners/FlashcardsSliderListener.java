/*
 * Connects a Material Slider to the phrases flashcards fragment. Each value change goes to that
 * fragment's static handler, together with the fragment instance this listener was built with.
 */
package app.flashcards.listeners;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.modules.dorbeno.flashcards.fragments.PhrasesFlashcardsMainFragment;

/**
 * Forwards slider value changes to the phrases flashcards fragment.
 */
public final class FlashcardsSliderListener implements Slider.OnChangeListener {
    public final PhrasesFlashcardsMainFragment fragment;

    public FlashcardsSliderListener(PhrasesFlashcardsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // fromUser, which Material Slider sets only for user-initiated changes, is passed through
        // unchanged.
        PhrasesFlashcardsMainFragment.onSliderValueChange(this.fragment, slider, value, fromUser);
    }
}

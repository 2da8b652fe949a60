/*
 * Adapts a Material Slider change callback into a call on the kanji flashcards fragment, passing
 * on the slider, its new value and whether the user moved it.
 */
package app.flashcards4;

import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment;

public final class FlashcardsSliderListener implements Slider.OnChangeListener {
    public final KanjiFlashcardsMainFragment fragment;

    public FlashcardsSliderListener(KanjiFlashcardsMainFragment kanjiFlashcardsMainFragment) {
        this.fragment = kanjiFlashcardsMainFragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // The fragment's handler is static, so the held fragment is passed in as an argument.
        KanjiFlashcardsMainFragment.onSliderValueChanged(this.fragment, slider, value, fromUser);
    }
}

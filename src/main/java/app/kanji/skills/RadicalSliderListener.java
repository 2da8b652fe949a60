/*
 * Passes each Slider value change, with its value and fromUser flag, unchanged to the fragment's
 * applyGridSize.
 */
package app.kanji.skills;

import com.google.android.material.slider.Slider;

public final class RadicalSliderListener implements Slider.OnChangeListener {
   public final RadicalLearningFragment fragment;

   public RadicalSliderListener(RadicalLearningFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onValueChange(Slider slider, float value, boolean fromUser) {
      this.fragment.applyGridSize(slider, value, fromUser);
   }
}

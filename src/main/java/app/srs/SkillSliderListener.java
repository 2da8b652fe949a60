/*
 * Forwards each value change from one slider to BaseSrsOptionsFragment.onSliderChanged, tagged
 * with the side it was built for, so both sliders share one listener class.
 */
package app.srs;

import com.google.android.material.slider.Slider;

/**
 * Forwards slider changes to the owning SRS options fragment.
 */
public final class SkillSliderListener implements Slider.OnChangeListener {
    public final BaseSrsOptionsFragment owner;
    public final boolean primary;

    public SkillSliderListener(BaseSrsOptionsFragment owner, boolean primary) {
        this.owner = owner;
        this.primary = primary;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        BaseSrsOptionsFragment.onSliderChanged(owner, primary, slider, value, fromUser);
    }
}

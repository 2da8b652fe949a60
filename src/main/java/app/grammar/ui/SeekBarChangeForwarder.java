/*
 * Relays each slider value change to its owner dialog, which rounds the value and refreshes the
 * coloured understanding label; the owner is fixed at construction.
 */
package app.grammar.ui;

import com.google.android.material.slider.Slider;

/**
 * Hands onValueChange callbacks to GrammarTrackingDialog.onSliderChanged for owner.
 */
public final class SeekBarChangeForwarder implements Slider.OnChangeListener {
    public final GrammarTrackingDialog owner;

    public SeekBarChangeForwarder(GrammarTrackingDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        GrammarTrackingDialog.onSliderChanged(this.owner, slider, value, fromUser);
    }
}

package app.grammar.ui;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.i_2;

/**
 * Hands b callbacks to GrammarTrackingDialog.onSliderChanged for owner.
 */
public final class SeekBarChangeForwarder implements Slider.a_2 {
    public final GrammarTrackingDialog owner;

    public SeekBarChangeForwarder(GrammarTrackingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void a(Object source, float value, boolean fromUser) {
        i_2.a(this, source, value, fromUser);
    }

    @Override
    public final void b(Slider slider, float value, boolean fromUser) {
        GrammarTrackingDialog.onSliderChanged(this.owner, slider, value, fromUser);
    }
}

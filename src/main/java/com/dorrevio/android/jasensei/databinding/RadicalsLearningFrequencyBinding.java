/*
 * Wraps the root LinearLayout of one layout and resolves each child view once in the constructor.
 * The views are exposed as public final fields that callers fill with text, percentages and an
 * icon. Nothing here observes or binds data.
 */
package com.dorrevio.android.jasensei.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorrevio.android.jasensei.R;

/** Binding for layout fragment_radicals_learning_frequency: one field per view with an id. */
public class RadicalsLearningFrequencyBinding extends ViewDataBinding {

    /**
     * Kept only so its tag can be cleared after binding.
     */
    private final LinearLayout mboundView0;
    public final TextView generalElement;
    public final TextView generalText;
    public final TextView generalNumbers;
    public final TextView jlptN5Pct;
    public final TextView jlptN4Pct;
    public final TextView jlptN3Pct;
    public final TextView jlptN2Pct;
    public final TextView jlptN1Pct;
    public final TextView joyo3Pct;
    public final TextView joyo2Pct;
    public final TextView joyo4Pct;
    public final TextView joyo5Pct;
    public final TextView joyo6Pct;
    public final TextView joyo8Pct;
    public final TextView joyo1Pct;
    public final ImageView generalIcon;

    public RadicalsLearningFrequencyBinding(DataBindingComponent bindingComponent, View root) {
        // Passes 0 as the count of observed local fields, since this binding watches no data.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) root;
        // the mapper checked the layout tag on the root; clear it once bound
        this.mboundView0.setTag(null);
        // Each lookup stands alone. A missing id leaves its field null, and a view of another type
        // throws ClassCastException here rather than later.
        this.generalElement = (TextView) root.findViewById(R.id.general_element);
        this.generalText = (TextView) root.findViewById(R.id.general_text);
        this.generalNumbers = (TextView) root.findViewById(R.id.general_numbers);
        this.jlptN5Pct = (TextView) root.findViewById(R.id.jlpt_n5_pct);
        this.jlptN4Pct = (TextView) root.findViewById(R.id.jlpt_n4_pct);
        this.jlptN3Pct = (TextView) root.findViewById(R.id.jlpt_n3_pct);
        this.jlptN2Pct = (TextView) root.findViewById(R.id.jlpt_n2_pct);
        this.jlptN1Pct = (TextView) root.findViewById(R.id.jlpt_n1_pct);
        this.joyo3Pct = (TextView) root.findViewById(R.id.joyo_3_pct);
        this.joyo2Pct = (TextView) root.findViewById(R.id.joyo_2_pct);
        this.joyo4Pct = (TextView) root.findViewById(R.id.joyo_4_pct);
        this.joyo5Pct = (TextView) root.findViewById(R.id.joyo_5_pct);
        this.joyo6Pct = (TextView) root.findViewById(R.id.joyo_6_pct);
        this.joyo8Pct = (TextView) root.findViewById(R.id.joyo_8_pct);
        this.joyo1Pct = (TextView) root.findViewById(R.id.joyo_1_pct);
        // After construction every field holds a fixed view for the life of this binding.
        this.generalIcon = (ImageView) root.findViewById(R.id.general_icon);
    }
}

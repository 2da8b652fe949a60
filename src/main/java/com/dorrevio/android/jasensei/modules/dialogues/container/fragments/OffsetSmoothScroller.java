/*
 * Smooth scroller for the phrase list that aligns the target row with the top and scrolls at a
 * fixed speed.
 */
package com.dorrevio.android.jasensei.modules.dialogues.container.fragments;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class OffsetSmoothScroller extends LinearSmoothScroller {
    private final DialoguesGeneral2026Fragment fragment;
    public OffsetSmoothScroller(DialoguesGeneral2026Fragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int targetOffset) {
        int extraPadding = fragment.dpToPx(0);
        return super.calculateDyToMakeVisible(view, targetOffset) + extraPadding;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 95 ms per inch of screen: at 420 dpi each pixel takes about 0.23 ms.
        return 95f / displayMetrics.densityDpi;
    }
}

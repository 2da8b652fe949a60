/*
 * Resolves a colour resource through ContextCompat and applies it to an ImageView or to a
 * MaterialButton's icon.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

/**
 * Tints a view's icon with a colour resource.
 */
public abstract class ViewTints {

    public static void tintImage(Context context, ImageView image, int colorResId) {
        image.setColorFilter(ContextCompat.getColor(context, colorResId));
    }

    public static void tintButtonIcon(Context context, MaterialButton button, int colorResId) {
        // ColorStateList.valueOf gives one colour for every state, so pressed or disabled icons
        // keep the same tint.
        button.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, colorResId)));
    }
}

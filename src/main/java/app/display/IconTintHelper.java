/*
 * Applies a color resource as the tint of an ImageView's image or of a MaterialButton's icon. Each
 * method resolves the resource with ContextCompat.getColor, does nothing when the context or view
 * is null, and returns the view it was given so calls can be chained.
 */
package app.display;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.material.button.MaterialButton;

import androidx.core.content.ContextCompat;

public abstract class IconTintHelper {

    public static ImageView tintImageView(Context context, ImageView imageView, int colorId) {
        if (context != null && imageView != null) {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
            // SRC_IN keeps the drawable's alpha shape but paints its visible pixels in the tint
            // color.
            ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_IN);
        }
        return imageView;
    }

    public static MaterialButton tintButton(Context context, MaterialButton button, int colorId) {
        if (context != null && button != null) {
            button.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
        }
        return button;
    }

}

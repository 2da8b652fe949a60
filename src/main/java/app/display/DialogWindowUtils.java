package app.display;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.card.MaterialCardView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Utility class.
 *
 * <p>Collection of helpers to style {@link DialogFragment} dialogs in a consistent way.
 *
 * <p>How to use:
 * <ol>
 *   <li>In {@code onStart()} call {@link #applyDialogStyle(DialogFragment, DialogStyle)}.</li>
 *   <li>Create a reusable {@link DialogStyle} via {@link DialogStyle#defaultFullScreen()} or {@link DialogStyle#fromWidthRatio(float)},
 *       or configure it via the builder for more advanced cases.</li>
 * </ol>
 *
 * <p>Important notes:
 * <ul>
 *   <li>Most window/content changes must happen after the fragment is shown (e.g., inside {@code onStart()}),
 *       because the dialog {@link Window} may not exist earlier.</li>
 *   <li>All visual side effects are intentionally contained here:
 *       window attributes, content view background/corners, and padding/margins cleanup.</li>
 * </ul>
 * */

public abstract class DialogWindowUtils {
    /**
     * Applies the provided {@link DialogStyle} to the dialog window and to the main content view.
     *
     * <p><b>Behavior overview</b>:
     * <ul>
     *   <li>Always clears window padding (so the dialog can be edge-to-edge).</li>
     *   <li>On large screens, if the dialog is not forced to fullscreen and no explicit sizing ratios are provided,
     *       it intentionally does NOT change window background/size/attributes (keeps "low intervention" approach).</li>
     *   <li>Otherwise: applies background, size, window attributes (dim/gravity/soft input/theme), and finally the content style.</li>
     * </ul>
     *
     * <p><b>When to call</b>:
     * <ul>
     *   <li>Call from {@link DialogFragment#onStart()} — the dialog window is available there.</li>
     * </ul>
     *
     * <p><b>Null safety</b>:
     * <ul>
     *   <li>If {@code f}, {@code style}, the dialog, or the window is {@code null}, the method safely returns.</li>
     * </ul>
     *
     * @param f     target {@link DialogFragment}, must have an attached {@link Dialog}
     * @param style configured {@link DialogStyle} to apply
     */
    public static void applyDialogStyle(DialogFragment f, DialogStyle style) {
        if (f == null || style == null) return;

        Dialog dialog = f.getDialog();
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;

        final View decor = window.getDecorView();
        // Padding is cleared before the large-screen gate, so even dialogs left otherwise
        // untouched lose the decor insets.
        decor.setPadding(0, 0, 0, 0);

        // RULE 3: On large screens, keep dialog visually clean (no bg/size/attributes changes)
        // unless the dialog is explicitly forced to fullscreen and/or explicitly sized via ratios.
        final boolean largeScreen = isLargeScreen(f, style);
        // Only null counts as "no ratio"; a ratio of 0 still opts in to sizing on large screens.
        final boolean wantsSpecialSizing = style.fullScreen || style.widthRatio != null || style.heightRatio != null;
        if (largeScreen && !wantsSpecialSizing) {
            return;
        }

        // Window background: transparent when requested.
        if (style.transparentBackground) {
            // When transparentBackground is false, the theme's window background is left as is.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Ratios are taken against the whole display size from the fragment's context, not against
        // any parent view.
        applyWindowSize(window, f.requireContext().getResources().getDisplayMetrics(), style);
        // This must run after setLayout: getAttributes then returns params that already hold the
        // new size, so writing them back keeps it.
        applyWindowAttributes(window, style);

        // Content styling comes last and does nothing if no content view can be resolved.
        applyContentStyle(f, dialog, window, style);
    }

    /**
     * Finds the dialog content view and strips visual "surface" properties when full-screen is requested.
     *
     * <p><b>Content fullscreen cleanup</b>:
     * If {@code style.fullScreen && style.resetCardLayout},
     * it resets common "sheet" properties so fullscreen looks edge-to-edge:
     * <ul>
     *   <li>MaterialCardView: disables card padding/elevation/compat paddings, forces sharp corners, expands to full size.</li>
     *   <li>Plain View: makes background corners sharp.</li>
     *   <li>In both cases margins are cleared.</li>
     * </ul>
     *
     * <p><b>Design decision</b>:
     * We only touch content surface when fullscreen is explicitly requested. For normal windowed dialogs
     * we may apply a radius override, but we do NOT "sanitize" the whole hierarchy.
     *
     * @param f the target {@link DialogFragment}
     * @param dialog the dialog instance
     * @param window the dialog window
     * @param style the configured {@link DialogStyle}
     */
    @SuppressLint("PrivateResource")
    public static void applyContentStyle(DialogFragment f, Dialog dialog, Window window, DialogStyle style) {
        // Returns null only when there is no fragment view and the dialog has no
        // android.R.id.content view.
        View content = findContentView(f, dialog, style.contentViewId);
        if (content == null) return;

        // Optional: reset surface if fullscreen is desired and RULE 4 was requested.
        if (style.fullScreen && style.resetCardLayout) {
            if (content instanceof MaterialCardView) {
                MaterialCardView card = (MaterialCardView) content;
                // Compat padding, overlap padding and elevation all add inner insets or shadow
                // space; each is disabled so the card content reaches the window edges.
                card.setUseCompatPadding(false);
                card.setPreventCornerOverlap(false);
                card.setCardElevation(0f);
                card.setMaxCardElevation(0f);
                card.setClipToOutline(false);
                // Corners are forced sharp both through the shape model and setRadius.
                card.setShapeAppearanceModel(new ShapeAppearanceModel.Builder().setAllCornerSizes(0f).build());
                card.setRadius(0f);

                // The card must already have layout params; both dimensions are then set to
                // MATCH_PARENT.
                final ViewGroup.LayoutParams lp = card.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                card.setLayoutParams(lp);
            } else {
                // Generic: remove the rounded corners of the background.
                setViewCornerRadius(content, 0f);
            }

            clearMargins(content);
            content.invalidate();
            // Returns before the radius override, so radiusRes and radiusDp have no effect when
            // fullScreen and resetCardLayout are both true.
            return;
        }

        // Otherwise: optional explicit radius override (useful for non-fullscreen sheets)
        final Float radiusPx = resolveCornerRadius(f, style);
        if (radiusPx != null) {
            setViewCornerRadius(content, radiusPx);
        }
    }

    /**
     * Applies total dialog sizing.
     *
     * <p>Order of precedence:
     * <ol>
     *   <li>If {@code style.fullScreen == true} => match parent for both dimensions.</li>
     *   <li>If width/height ratios are provided => compute pixels from display metrics.</li>
     *   <li>Otherwise => keep WRAP_CONTENT.</li>
     * </ol>
     *
     * @param window  target window
     * @param metrics display metrics to convert ratios into pixels
     * @param style   configured style
     */
    public static void applyWindowSize(Window window, DisplayMetrics metrics, DialogStyle style) {
        // fullScreen takes precedence; widthRatio and heightRatio are ignored here.
        if (style.fullScreen) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            return;
        }

        // Example: widthRatio 0.9 on a 1080 px wide display gives 972 px. A null ratio leaves that
        // dimension at WRAP_CONTENT.
        Integer w = style.widthRatio != null ? scaleDimension(style.widthRatio, metrics.widthPixels) : null;
        Integer h = style.heightRatio != null ? scaleDimension(style.heightRatio, metrics.heightPixels) : null;

        int width = w != null ? w : WindowManager.LayoutParams.WRAP_CONTENT;
        int height = h != null ? h : WindowManager.LayoutParams.WRAP_CONTENT;

        window.setLayout(width, height);
    }

    /**
     * Applies secondary window attributes.
     *
     * <ul>
     *   <li>Dim amount affects background dim behind the dialog.</li>
     *   <li>Gravity only applies if provided (otherwise default window gravity is used).</li>
     *   <li>Soft input mode allows keyboard behavior control (e.g. adjust resize / pan).</li>
     *   <li>Theme style is only applied for fullscreen dialogs, and only if provided.</li>
     * </ul>
     *
     * @param window target window
     * @param style configured style
     */
    public static void applyWindowAttributes(Window window, DialogStyle style) {
        if (style.dimAmount != null) {
            // dimAmount has already been checked to be within [0..1] by DialogStyle.
            window.setDimAmount(style.dimAmount);
        }
        if (style.gravity != null) {
            // Changes to the params take effect only once they are passed back through
            // setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = style.gravity;
            window.setAttributes(lp);
        }
        if (style.softInputMode != null) {
            window.setSoftInputMode(style.softInputMode);
        }

        // Apply fullscreen theme override if provided.
        if (style.fullScreen && style.themeRes != null) {
            // themeRes is ignored for non-fullscreen dialogs.
            applyThemeStyle(window, style.themeRes);
        }

    }

    /**
     * Computes pixel size from a ratio and the corresponding screen dimension.
     *
     * <p>Rules:
     * <ul>
     *   <li>{@code ratio >= 1f} is treated as MATCH_PARENT</li>
     *   <li>otherwise ratio multiplies the full dimension (screen/parent)</li>
     * </ul>
     *
     * @param ratio value in [0..1]
     * @param full  full dimension in pixels
     * @return computed pixel size, or MATCH_PARENT for ratio>=1
     */
    public static int scaleDimension(float ratio, int full) {
        // Ratio 1 maps to MATCH_PARENT, not to the full pixel count. The cast truncates, e.g.
        // 0.333 of 1000 gives 333. DialogStyle only passes ratios already checked to be within
        // [0..1].
        return ratio >= 1f ? WindowManager.LayoutParams.MATCH_PARENT : (int) (full * ratio);
    }


     /**
     * Reapplies a theme style to the dialog window context.
     *
     * <p>This can be useful when you want fullscreen dialogs to use a different set of theme attributes
     * (for example to remove standard dialog paddings or enforce fullscreen-specific visual defaults).
     *
     * @param window   the dialog window
     * @param themeRes the theme style resource to apply
     */
    public static void applyThemeStyle(Window window, @StyleRes int themeRes) {
        try {
            Context ctx = window.getContext();
            // force=true lets the style override attributes already set in the window context's
            // theme.
            ctx.getTheme().applyStyle(themeRes, true);
        } catch (Throwable ignored) {
            // If theme cannot be applied, dialog will keep default look.
        }
    }

    /**
     * Removes all margins from a view layout params (left/top/right/bottom).
     *
     * <p>If the existing params are not {@link ViewGroup.MarginLayoutParams}, the view is treated
     * as already "no margin" and is left untouched.
     *
     * @param v target view
     */
    public static void clearMargins(@NonNull View v) {
        ViewGroup.LayoutParams lp0 = v.getLayoutParams();
        if (!(lp0 instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp0;

        // setLayoutParams triggers a new layout, so it is skipped when all margins are already 0.
        if (mlp.leftMargin != 0 || mlp.topMargin != 0
                || mlp.rightMargin != 0 || mlp.bottomMargin != 0) {
            mlp.setMargins(0, 0, 0, 0);
            v.setLayoutParams(mlp);
        }
    }

    /**
     * Resolves the content view for the dialog with this fallback order:
     * <ol>
     *   <li>If {@code contentViewId} is provided, search inside the fragment view.</li>
     *   <li>If not found, search inside the dialog window.</li>
     *   <li>If not found, use the root fragment view.</li>
     *   <li>If no fragment view exists, use the first child inside {@code android.R.id.content}, or that view itself.</li>
     * </ol>
     *
     * @param f               dialog fragment
     * @param dialog          dialog instance
     * @param contentViewId   optional explicit content view id (recommended)
     * @return content view or null
     */
    @SuppressLint("PrivateResource")
    public static View findContentView(DialogFragment f, Dialog dialog, Integer contentViewId) {
        // When the id exists in both hierarchies, the match inside the fragment view wins.
        View v = f.getView();

        if (contentViewId != null) {
            if (v != null) {
                View found = v.findViewById(contentViewId);
                if (found != null) return found;
            }
            View foundInDialog = dialog.findViewById(contentViewId);
            if (foundInDialog != null) return foundInDialog;
        }

        if (v != null) return v;

        // Fallback: android.R.id.content root view
        View root = dialog.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout set on the dialog.
        if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            return ((ViewGroup) root).getChildAt(0);
        }
        // May be null or an empty ViewGroup; applyContentStyle returns early on null.
        return root;
    }


    /**
     * Determines whether the current screen should be treated as "large".
     *
     * <p>Source of truth:
     * <ul>
     *   <li>Uses explicit {@link DialogStyle#largeScreenOverride} if provided.</li>
     *   <li>Otherwise resolves the {@code screen_is_large} boolean resource.</li>
     * </ul>
     *
     * <p>If the resource doesn't exist (safety fallback), it returns false.
     *
     * @param f     target {@link DialogFragment}
     * @param style style that may override the decision
     * @return true if screen_is_large should apply for this dialog
     */
    @SuppressLint("DiscouragedApi")
    public static boolean isLargeScreen(DialogFragment f, DialogStyle style) {
        if (style.largeScreenOverride != null) {
            return style.largeScreenOverride;
        }

        Context c = f.requireContext();
        // getIdentifier returns 0 when the app package defines no "screen_is_large" bool, so such
        // apps are treated as not large.
        int resId = c.getResources().getIdentifier("screen_is_large", "bool", c.getPackageName());
        if (resId != 0) {
            return c.getResources().getBoolean(resId);
        }

        return false;
    }

    /**
     * Resolves an optional corner radius from {@link DialogStyle}.
     *
     * <p>Priority:
     * <ol>
     *   <li>Dimension resource ID ({@code radiusRes}) -> returns exact pixels.</li>
     *   <li>Value in dp ({@code radiusDp}) -> converts to pixels.</li>
     *   <li>null => caller should keep theme/style defaults.</li>
     * </ol>
     *
     * @param f       target {@link DialogFragment}
     * @param style   style containing optional radius overrides
     * @return pixel radius or null if no override is requested
     */
    public static Float resolveCornerRadius(DialogFragment f, DialogStyle style) {
        Context ctx = f.requireContext();

        // 1) Explicit dimen resource (best)
        if (style.radiusRes != null) {
            try {
                // getDimension returns unrounded float pixels, scaled for dp/sp dimensions.
                return ctx.getResources().getDimension(style.radiusRes);
            } catch (Throwable ignored) {
                // Invalid resource or missing: fall through.
            }
        }

        // 2) Explicit dp override
        if (style.radiusDp != null) {
            // Example: 8 dp at density 2.75 gives 22.0 px.
            return dpToPx(ctx, style.radiusDp);
        }

        // 3) No override
        return null;
    }

    /**
     * Converts dp to pixels using the context display metrics.
     *
     * @param c  context
     * @param dp dp value
     * @return pixels as float
     */
    public static float dpToPx(@NonNull Context c, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                c.getResources().getDisplayMetrics()
        );
    }

    /**
     * Sets a uniform corner radius for the view.
     *
     * <p>Behavior:
     * <ul>
     *   <li>MaterialCardView => {@code setRadius(px)}</li>
     *   <li>Other views => update background shape/gradient corner radius when possible.</li>
     * </ul>
     *
     * <p>Note: In large-screen mode we often skip content modifications anyway, but this method still
     * remains safe and generic for non-large screens.
     *
     * @param v            target view
     * @param radiusPx     radius in pixels
     */
    public static void setViewCornerRadius(@NonNull View v, float radiusPx) {
        // If it's a MaterialCardView, easiest: use card radius.
        if (v instanceof com.google.android.material.card.MaterialCardView) {
            ((com.google.android.material.card.MaterialCardView) v).setRadius(radiusPx);
            return;
        }

        // Only one level of wrapping is removed before the shape is inspected.
        Drawable bg = unwrapDrawable(v.getBackground());

        if (bg instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable mutatedDrawable = (MaterialShapeDrawable) bg.mutate();
            ShapeAppearanceModel.Builder shapeAppearanceModelBuilder = mutatedDrawable.getShapeAppearanceModel().toBuilder().setAllCornerSizes(radiusPx);
            mutatedDrawable.setShapeAppearanceModel(shapeAppearanceModelBuilder.build());
            // The shape is edited in place; the background is re-set only when it was not wrapped,
            // so any Inset, Ripple or Layer wrapper around it stays.
            if (v.getBackground() == bg) {
                v.setBackground(mutatedDrawable);
            }
            return;
        }

        // Drawable.mutate keeps the change away from other views sharing the same drawable state.
        // This drawable is edited in place and not re-set, so its wrapper stays.
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setCornerRadius(radiusPx);
            return;
        }

        // If background is something else (color, bitmap), we can do little.
    }

    /**
     * Unwraps common drawable containers to find a meaningful drawable.
     *
     * <p>Handles:
     * <ul>
     *   <li>{@link InsetDrawable} -> inner drawable</li>
     *   <li>{@link RippleDrawable} -> first child</li>
     *   <li>{@link LayerDrawable} -> first layer</li>
     * </ul>
     *
     * @param d input background drawable
     * @return unwrapped drawable, the input itself if it cannot be unwrapped, or null if input is null
     */
    public static Drawable unwrapDrawable(Drawable d) {
        if (d == null) return null;

        try {
            // Unlike the ripple case, a null inner drawable is returned as null rather than
            // replaced by d.
            if (d instanceof InsetDrawable) return ((InsetDrawable) d).getDrawable();
        } catch (Throwable ignored) {
        }

        // RippleDrawable extends LayerDrawable, so this check must come first to keep the fallback
        // to d.
        if (d instanceof RippleDrawable) {
            RippleDrawable rd = (RippleDrawable) d;
            Drawable c = rd.getNumberOfLayers() > 0 ? rd.getDrawable(0) : null;
            return c != null ? c : d;
        }
        if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            if (ld.getNumberOfLayers() > 0) return ld.getDrawable(0);
        }
        return d;
    }

    /**
     * Configuration object for dialog styling.
     *
     * <p>Use this to set "look & shape" rules once, then apply to all dialogs.
     *
     * <p>Important rules defined here:
     * <ul>
     *   <li><b>RULE 1</b> (smartphone): if {@link #fullScreen} is true => MATCH_PARENT x MATCH_PARENT</li>
     *   <li><b>RULE 2</b> (smartphone): if ratios are provided => compute width/height from screen * ratio
     *       (ratio 1f == MATCH_PARENT)</li>
     *   <li><b>RULE 3</b> (large screens): if not fullscreen and no ratios are provided =>
     *       keep low intervention (no bg/size/attributes changes).</li>
     *   <li><b>RULE 4</b> (fullscreen): strip content surface (card radius/elevation/margins)
     *       so the fullscreen UI is edge-to-edge.</li>
     * </ul>
     *
     * <p>Radius rules:
     * <ul>
     *   <li>Prefer {@link #radiusRes} (exact pixels from dimens.xml).</li>
     *   <li>Fallback: {@link #radiusDp} if you want a quick dp value.</li>
     *   <li>Theme attributes are not used as radius source.</li>
     * </ul>
     */
    public static final class DialogStyle {
        // RULE 2
        public final Float widthRatio;
        /**
         * A null ratio means WRAP_CONTENT for that dimension.
         */
        public final Float heightRatio;

        // RULE 1 (fullscreen)
        public final boolean fullScreen;

        // RULE 3 (large screens default gate)
        public final Boolean largeScreenOverride;

        // Window attributes / behavior
        public final boolean transparentBackground;
        /**
         * Null leaves the window's own value; the same holds for gravity, softInputMode and
         * themeRes.
         */
        public final Float dimAmount;
        public final Integer gravity;
        public final Integer softInputMode;
        public final Integer themeRes;

        // Content targeting
        public final Integer contentViewId; // if null => use fragment root view

        // Optional visual overrides for the content view
        public final Integer radiusRes;   // recommended: R.dimen.xxx
        public final Float radiusDp;

        // Whether to strip surface for fullscreen dialogs (default true)
        public final boolean resetCardLayout;

        /**
         * Also has a transparent background and card reset, since both builder defaults are true.
         */
        public static DialogStyle defaultFullScreen() {
            return new Builder().setFullScreen(true).build();
        }

        /**
         * Height stays WRAP_CONTENT. A width outside [0..1] makes build() throw
         * IllegalArgumentException.
         */
        public static DialogStyle fromWidthRatio(float width) {
            return new Builder().setWidthRatio(width).build();
        }

        public static final class Builder {
            private Float widthRatio = null;
            private Float heightRatio = null;

            private boolean fullScreen = false;
            private Boolean largeScreenOverride = null;

            /**
             * Every nullable field defaults to null, meaning "keep the window or theme value".
             */
            private boolean transparentBackground = true;
            private Float dimAmount = null;
            private Integer gravity = null;
            private Integer softInputMode = null;
            private Integer themeRes = null;

            private Integer contentViewId = null;

            private Integer radiusRes = null;
            private Float radiusDp = null;

            private boolean resetCardLayout = true;

            public Builder setWidthRatio(float widthRatio) {
                this.widthRatio = widthRatio;
                return this;
            }

            public Builder setResetCardLayout(boolean resetCardLayout) {
                this.resetCardLayout = resetCardLayout;
                return this;
            }

            public Builder setFullScreen(boolean fullScreen) {
                this.fullScreen = fullScreen;
                return this;
            }

            public DialogStyle build() {
                return new DialogStyle(this);
            }
        }

        private DialogStyle(Builder b) {
            this.widthRatio = b.widthRatio;
            this.heightRatio = b.heightRatio;

            this.fullScreen = b.fullScreen;
            this.largeScreenOverride = b.largeScreenOverride;

            this.transparentBackground = b.transparentBackground;
            this.dimAmount = b.dimAmount;
            this.gravity = b.gravity;
            this.softInputMode = b.softInputMode;
            this.themeRes = b.themeRes;
            this.contentViewId = b.contentViewId;

            this.radiusRes = b.radiusRes;
            this.radiusDp = b.radiusDp;

            this.resetCardLayout = b.resetCardLayout;

            // Checks run after all fields are copied, so build() throws rather than returning a
            // style with an out-of-range value.
            validateRatio(this.widthRatio, "widthRatio");
            validateRatio(this.heightRatio, "heightRatio");
            validateRatio(this.dimAmount, "dimAmount");
        }

        public static void validateRatio(Float r, String name) {
            if (r == null) return;
            // Both bounds are inclusive; 0 is accepted, and 1 means MATCH_PARENT for the size
            // ratios.
            if (r < 0f || r > 1f) {
                throw new IllegalArgumentException(name + " must be in [0..1]");
            }
        }
    }
}

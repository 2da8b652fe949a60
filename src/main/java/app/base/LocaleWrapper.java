package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Static string and locale helpers; the protected constructor passes no base context, so only
 * subclasses create instances.
 */
public abstract class LocaleWrapper extends ContextWrapper {

    protected LocaleWrapper() {
        super((Context) null);
    }

    /**
     * Retourne la string traduite si l'activité est fournie, ou une chaîne vide sinon.
     */
    public static String getStringOrEmpty(Activity activity, int resId) {
        return (activity != null) ? activity.getString(resId) : "";
    }

    /**
     * Retourne la string traduite si l'activité est fournie, ou fallback sinon.
     */
    public static String getStringOr(Activity activity, int resId, String fallback) {
        return (activity != null) ? activity.getString(resId) : fallback;
    }

    public static ContextWrapper wrapLocale(Context context, String language) {
        // The language is not applied; the context is wrapped as is.
        return new ContextWrapper(context);
    }
}

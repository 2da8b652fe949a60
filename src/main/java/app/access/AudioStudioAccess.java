package app.access;

import android.content.Context;

import com.dorrevio.android.jasensei.JaSenseiApplication;

/**
 * Access to the audio studio: open to premium and samurai unlimited members; the others
 * get the premium offer.
 */
public abstract class AudioStudioAccess {

    public static boolean isAvailable(Context context) {
        return JaSenseiApplication.isPremium(context) || JaSenseiApplication.isSamuraiUnlimited(context);
    }
}

/*
 * Adapter over a list of items that keeps the context it was built with and stores the value of
 * AppPreferences.getLanguage in userId.
 */
package app.kana.base;

import android.content.Context;

import app.prefs.AppPreferences;

import java.util.List;
import app.common.ItemAdapter;

public class KanaBaseAdapter extends ItemAdapter {

    public final String userId;
    public Context context;

    public KanaBaseAdapter(List items, Context context) {
        super(items);
        userId = AppPreferences.getLanguage(context);
        this.context = context;
    }
}

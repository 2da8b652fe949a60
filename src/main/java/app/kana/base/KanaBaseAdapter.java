package app.kana.base;

import android.content.Context;

import app.prefs.AppPreferences;

import java.util.List;

/**
 * Keeps the Context it is given and stores the language setting read at construction in userId.
 */
public class KanaBaseAdapter extends jq.b_2 {

    public final String userId;
    public Context context;

    public KanaBaseAdapter(List items, Context context) {
        super(items);
        userId = AppPreferences.getLanguage(context);
        this.context = context;
    }
}

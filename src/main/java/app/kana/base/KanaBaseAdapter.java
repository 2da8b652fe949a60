package app.kana.base;

import android.content.Context;

import app.prefs.AppPreferences;

import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Keeps the Context it is given and stores the language setting read at construction in userId.
 */
public class KanaBaseAdapter extends FlexibleAdapter {

    public final String userId;
    public Context context;

    public KanaBaseAdapter(List items, Context context) {
        super(items);
        userId = AppPreferences.getLanguage(context);
        this.context = context;
    }
}

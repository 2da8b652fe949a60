/*
 * Adapter over a list of items that keeps a ReadingListener and opens the "reading_module_prefs"
 * preferences through the listener's context.
 */
package app.reading3;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.List;

public class ReadingAdapter extends ItemAdapter {
    public final SharedPreferences prefs;
    public ReadingListener listener;

    public interface ReadingListener {
        Context getContext();

        void onFavoriteClick(long position, int lastVisibleItem);
    }

    public ReadingListener getListener() {
        return listener;
    }

    /**
     * The listener's context is read before the field is set, so a null listener throws here.
     */
    public ReadingAdapter(List items, ReadingListener pListener) {
        super(items);
        prefs = AppPreferences.getPreferences(pListener.getContext(), "reading_module_prefs");
        listener = pListener;
    }

    @Override
    public String onCreateBubbleText(int position) {
        return "";
    }
}

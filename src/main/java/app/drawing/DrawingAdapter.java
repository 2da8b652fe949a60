/*
 * Adapter over a list of items that keeps a DrawingListener for the screen's callbacks and loads
 * kanji preferences through the listener's context when it is built.
 */
package app.drawing;

import android.content.Context;

import app.common.ItemAdapter;
import app.kanjisettings.KanjiPrefs;

import java.util.List;

public class DrawingAdapter extends ItemAdapter {
    public DrawingListener listener;

    /**
     * The host implements these callbacks, and getContext() also supplies the Context that the
     * constructor uses to load preferences.
     */
    public interface DrawingListener {
        Context getContext();
        void onWritingLongClick();
        void onStrokeOrderClick();
        void onRecognitionLongClick();
        void onKanjiSelected(String kanji);
        void onPersonalNoteClick(long radicalId);
        void onFrequencyClick(long radicalId);
        void onProgressTrackingClick(long radicalId, int lastPracticeDays, int firstPracticeDays);
        void onPositionsClick();
    }

    public DrawingListener getListener() {
        return listener;
    }

    /**
     * The listener is stored before the preferences load and its getContext() is called here, so a
     * null listener throws at construction.
     */
    public DrawingAdapter(List items, DrawingListener listener) {
        super(items, null, true);
        this.listener = listener;

        KanjiPrefs.loadPreferences(listener.getContext());
    }

    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
}

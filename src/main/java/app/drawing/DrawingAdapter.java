package app.drawing;

import android.content.Context;

import app.common.ItemAdapter;
import app.quarolin.KanjiPrefs;

import java.util.List;

public class DrawingAdapter extends ItemAdapter {
    public DrawingListener listener;

    public interface DrawingListener {
        Context getContext();
        void onRefreshRequested();
        void onStartReview();
        void onReviewComplete();
        void onSearchQueryChanged(String newText);
        void onCardSelected(long position);
        void onCardDeleted(long position);
        void onCardSwiped(long position, int x, int y);
        void onDismiss();
    }

    public DrawingListener getListener() {
        return listener;
    }

    /**
     * listener must be non-null; its context is used at once to load kanji preferences before any
     * row binds.
     */
    public DrawingAdapter(List items, DrawingListener listener) {
        super(items, null, true);
        this.listener = listener;

        KanjiPrefs.loadPreferences(listener.getContext());
    }

    /**
     * Every position returns null; callers must handle that.
     */
    @Override
    public String onCreateBubbleText(int position) {
        return null;
    }
}

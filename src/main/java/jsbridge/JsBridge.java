package jsbridge;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.modules.reading.container.fragments.ReadingGeneralFragment;
import com.dorrevio.android.jasensei.modules.reading.study_reference.activities.ReadingStudyReferenceActivity;

/**
 * Exposed to the reading page's scripts as "AndroidReadingGeneral": the page's selectPhrase,
 * moveToChapter and openLearningReferences links land here. Calls come on a WebView thread, so
 * each is posted to the UI thread; nothing happens once the fragment has no activity.
 */
public class JsBridge {
    public final ReadingGeneralFragment fragment;

    public JsBridge(ReadingGeneralFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void selectPhrase(final long phraseId) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.selectPhrase3(phraseId, false);
                }
            }
        });
    }

    @JavascriptInterface
    public void moveToChapter(final int chapterIndex) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.selectChapter(chapterIndex);
                }
            }
        });
    }

    /**
     * Opens the study references of the text and chapter on screen.
     */
    @JavascriptInterface
    public void openLearningReferences() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded() || fragment.selectedTextId == null) return;
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putLong("ARGS_READING_ID", fragment.selectedTextId);
                args.putInt("ARGS_READING_CHAPTER", fragment.chapterIndex);
                intent.putExtras(args);
                intent.setClass(activity, ReadingStudyReferenceActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}

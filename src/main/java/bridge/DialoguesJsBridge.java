/*
 * Passes calls from the dialogue page's scripts to DialoguesGeneralFragment. Most methods wrap the
 * fragment call in a Runnable and give it to runOnUi, which posts it to the activity's UI thread.
 * The posted code checks isAdded again, because the fragment may be detached by the time it runs.
 * getPracticeState and openLearningReferences instead act directly on the calling thread.
 */
package bridge;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneralFragment;
import com.dorrevio.android.jasensei.modules.dialogues.study_reference.activities.DialoguesStudyReferenceActivity;

/**
 * Exposed to the dialogue page's scripts as "Android": the page's phrase, audio, speaking,
 * options, profile picture and references links land here. Calls come on a WebView thread, so
 * each is posted to the UI thread; nothing happens once the fragment has no activity.
 */
public class DialoguesJsBridge {
    public final DialoguesGeneralFragment fragment;

    public DialoguesJsBridge(DialoguesGeneralFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Drops the action when the fragment has no activity, since there is then no UI thread to post
     * to.
     */
    public final void runOnUi(Runnable action) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @JavascriptInterface
    public void selectPhrase(final long phraseId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.onTextSelected(phraseId);
            }
        });
    }

    /**
     * Selects the phrase if needed and plays its audio.
     */
    @JavascriptInterface
    public void playAudio(final long phraseId) {
        // Only selectPhrase is called, so this takes the same path as a phrase tap: a posted
        // onTextSelected.
        selectPhrase(phraseId);
    }

    @JavascriptInterface
    public void speakAudio(final long phraseId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.openAudioStudio(phraseId);
            }
        });
    }

    @JavascriptInterface
    public void displayOptions() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.openSettingsDialog();
            }
        });
    }

    @JavascriptInterface
    public void changeProfilePicture() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.openCamera();
            }
        });
    }

    /**
     * Unlike the calls above, the posted code has no isAdded check. It runs whenever an activity
     * was present at posting.
     */
    @JavascriptInterface
    public void onAudioPlay() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.onAudioPlayRequested();
            }
        });
    }

    @JavascriptInterface
    public void onAudioStop() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.onAudioStopRequested();
            }
        });
    }

    @JavascriptInterface
    public int getPracticeState() {
        // Returns synchronously on the WebView's thread, since the script needs the value back,
        // and it reads the fragment without posting.
        return fragment.getPracticeState();
    }

    /**
     * Opens the study references of the dialogue on screen.
     */
    @JavascriptInterface
    public void openLearningReferences() {
        FragmentActivity activity = fragment.getActivity();
        // Returns without opening anything when there is no activity or no selected text.
        // Otherwise the selected text id goes in the extras under ARGS_DIALOGUE_ID.
        if (activity == null || fragment.selectedTextId == null) return;
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putLong("ARGS_DIALOGUE_ID", fragment.selectedTextId);
        intent.putExtras(args);
        intent.setClass(activity, DialoguesStudyReferenceActivity.class);
        activity.startActivity(intent);
    }
}

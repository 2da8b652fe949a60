/*
 * Item adapter for the kanji list that keeps sort, filter, page size and visibility settings in
 * public fields and hands user actions to a KanjiCallbacks host. The constructor uses the host's
 * Context to open the "kanji_module_prefs" preferences and to load KanjiSettings.
 */
package kanji;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import kanji2.KanjiSettings;

import java.util.ArrayList;
import java.util.List;

public class KanjiModule extends ItemAdapter {

    public KanjiCallbacks callbacks;
    public final SharedPreferences prefs;

    // UI-related settings:
    public int sortMode = 1;
    public int filterMode = 1;
    public int levelFilter = 1;
    public int gradeFilter = 1;
    public int strokeFilter = 1;
    public int pageSize = 4;
    public boolean showReadings = true;
    public boolean showMeanings = true;

    @Override
    public String onCreateBubbleText(int position) {
        // No fast-scroll bubble text is supplied for any position.
        return null;
    }

    public KanjiModule(List pItems, KanjiCallbacks callbacks) {
        super(pItems, null, true);
        this.callbacks = callbacks;
        // callbacks must be non-null here because its Context is read during construction.
        this.prefs = AppPreferences.getPreferences(callbacks.getContext(),"kanji_module_prefs");
        KanjiSettings.loadSettings(callbacks.getContext());
    }

    public KanjiCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Implemented by the screen hosting the adapter; getContext is already called from the
     * constructor, so it must work before the adapter exists.
     */
    public interface KanjiCallbacks {
        void onStrokesClick();
        void showPartsDialog(ArrayList parts, String title);
        void playAudio(long wordId);
        void showWordDetail(long wordId);
        void onProgressClick();
        void onRecognitionLongClick();
        void onWritingLongClick();
        void onRadicalClick();
        void onPartsClick();
        void onInformationClick();
        void onPersonalNoteClick();
        Context getContext();
    }

}

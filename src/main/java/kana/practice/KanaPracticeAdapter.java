/*
 * Adapter for the kana practice screen that keeps a listener the screen's rows use for drawing,
 * audio, progress, similar kana, word and note actions. Construction opens the kana module
 * preferences and loads KanaPrefs from the listener's context.
 */
package kana.practice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import prefs.KanaPrefs;

public class KanaPracticeAdapter extends ItemAdapter
{
	/**
	 * The adapter passes this on to rows through getListener; the host screen implements it.
	 */
	public interface KanaPracticeListener
	{
		Context getContext();

		void onKanaDrawingClicked();

		void onAudioClicked();

		void onProgressTrackingClicked();

		void onRecognitionProgressLongClicked();

		void onSimilarKanaClicked(long kanaId);

		void playAudio(long wordId);

		void showWordDetail(long wordId);

		void onWritingProgressLongClicked();

		void onPersonalNoteClicked();
	}

	/**
	 * Practice settings, each starting at 1 or true until something outside this class changes
	 * them.
	 */
	public int questionCount = 1;
	public int answerCount = 1;
	public int timeLimit = 1;
	public int hintLimit = 1;
	public boolean showFurigana = true;
	public boolean shuffleOrder = true;
	public KanaPracticeListener listener;

	@SuppressWarnings("unused")
	public final SharedPreferences prefs;

	public KanaPracticeAdapter(final List items, final KanaPracticeListener listener)
	{
		super(items, null, true);
		this.listener = listener;
		// The listener must be non-null and able to supply a Context when the adapter is built,
		// since both calls read it.
		prefs = AppPreferences.getPreferences(listener.getContext(), "kana_module_prefs");
		KanaPrefs.load(listener.getContext());
	}

	@Override
	public String onCreateBubbleText(final int position)
	{
		// No bubble text is produced for any position.
		return null;
	}

	public KanaPracticeListener getListener()
	{
		return listener;
	}
}

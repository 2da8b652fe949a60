/*
 * Extends ItemAdapter to carry the shared ReaderSettings and a ListActions callback for its rows,
 * and to find a row's position by conversation ID.
 */
package app.settings2;

import java.util.List;

import app.dialogue.UtteranceItem;
import app.common.ItemAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class ReaderSettingsAdapter extends ItemAdapter {

	private final ListActions listener;
	private final ReaderSettings settings;
	
	public ReaderSettingsAdapter(List<IFlexible> items, ListActions listener, ReaderSettings settings) {
		super(items);
		this.listener = listener;
		this.settings = settings;
	}

	/**
	 * Scans the current items in order, matching only UtteranceItem rows so other item types are
	 * skipped. It returns the first matching position, or -1 for a null ID or no match.
	 */
	public int indexOfItem(Long conversationId) {
		if (conversationId == null) return -1;
		
		for (int i = 0; i < getItemCount(); i++) {
			IFlexible item = getItem(i);
			if (item instanceof UtteranceItem) {
				UtteranceItem utItem = (UtteranceItem) item;
				if (conversationId.equals(utItem.getConversationId())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public ReaderSettings getSettings() {
		return settings;
	}

	public ListActions getListener() {
		return listener;
	}

	/**
	 * Callbacks for row and screen actions; the adapter only stores the listener and hands it out
	 * through getListener.
	 */
	public interface ListActions {
		void onItemAction(Long conversationId, int direction);
		void onPhraseMarked(Long conversationId);
		void onItemSelected(Long conversationId);
		void onPhraseAudioRequested(Long conversationId);
		void onRefresh();
		void onPhraseOpened(Long conversationId);
		void onCameraRequested();
		void openSettings();
	}
}

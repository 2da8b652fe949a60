package app.settings2;

import java.util.List;

import app.dialogue.UtteranceItem;
import app.common.b_2;
import mq.f_2;

public class ReaderSettingsAdapter extends b_2 {

	private final ListActions listener;
	private final ReaderSettings settings;
	
	public ReaderSettingsAdapter(List<f_2> items, ListActions listener, ReaderSettings settings) {
		super(items);
		this.listener = listener;
		this.settings = settings;
	}

	/**
	 * Returns the position of the first UtteranceItem whose conversation id equals the argument.
	 * Rows of other types are skipped. Returns -1 for a null id or when nothing matches.
	 */
	public int indexOfItem(Long conversationId) {
		if (conversationId == null) return -1;
		
		for (int i = 0; i < m(); i++) {
			f_2 item = z1(i);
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

	public interface ListActions {
		void onItemAction(Long conversationId, int direction);
		void onItemClick2(Long conversationId);
		void onItemSelected(Long conversationId);
		void onItemDeleted(Long conversationId);
		void onRefresh();
		void onItemLongClick(Long conversationId);
		void onCancel();
		void onDone2();
	}
}

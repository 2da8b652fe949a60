/*
 * Backs a list of dialogue items on the shared item adapter, opening the dialogue module's
 * preferences from the callback's context and giving each position a bubble label taken from its
 * lesson header title.
 */
package dialogues;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.learning.LessonItemHost;
import app.prefs.AppPreferences;

import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;

public class DialogueAdapter extends ItemAdapter {
  public DialogueCallback listener;
  public final SharedPreferences dialoguePrefs;

  public DialogueAdapter(List<IFlexible> items, DialogueCallback listener) {
    super(items);
    // The context comes from the listener before it is stored, so a null listener fails here
    // rather than later.
    Context context = listener.getContext();
    dialoguePrefs = AppPreferences.getPreferences(context, "dialogues_module_prefs");
    this.listener = listener;
  }

  public DialogueCallback getListener() {
    return listener;
  }

  @Override
  public String onCreateBubbleText(int position) {
    IFlexible item = getItem(position);
    if (item instanceof LessonItemHost) {
      LessonItemHost itemHost = (LessonItemHost) item;
      if (itemHost.getHeader() != null) {
        if (itemHost.getHeader().getTitle() != null) {
          String text = itemHost.getHeader().getTitle();
          if (text.length() > 0) {
            return text;
          }
        }
      }
    }
    // Empty text covers items that are not lesson hosts, hosts without a header or title, and
    // blank titles.
    return "";
  }

  public interface DialogueCallback {
    Context getContext();

    void onFavoriteClick(long dialogueId, int position, String newContent);

    void onJumpToLesson(long dialogueId);
  }
}

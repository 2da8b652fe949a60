/*
 * Shows kanji entries as single-character cells in a RecyclerView and tracks one selected
 * position. Item ids come from the entries' row ids, which stable ids rely on. A cell click
 * reports the holder's current adapter position to the listener. setSelectedPosition stores the
 * new selection and asks the adapter to rebind only the old and new cells, so each cell's selected
 * flag is refreshed on the next bind.
 */
package kanji.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kanji2.KanjiEntry;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.List;

public class KanjiGalleryAdapter extends RecyclerView.Adapter {
  public final LayoutInflater inflater;
  public final List kanjiList;
  public final KanjiClickListener listener;
  /**
   * -1 equals RecyclerView.NO_POSITION and means no cell is selected.
   */
  public int selectedPosition = -1;

  public KanjiGalleryAdapter(Context context, List kanjiList, KanjiClickListener listener) {
    inflater = LayoutInflater.from(context);
    this.kanjiList = kanjiList;
    this.listener = listener;
    // Stable ids make RecyclerView depend on getItemId, which returns each entry's row id.
    setHasStableIds(true);
  }

  @Override
  public KanjiViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    View view = inflater.inflate(R.layout.fragment_kanji_gallery_view, parent, false);
    return new KanjiViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindKanji((KanjiViewHolder) holder, position);
  }

  public void bindKanji(final KanjiViewHolder holder, int position) {
    KanjiEntry kanji = (KanjiEntry) kanjiList.get(position);

    JaSenseiApplication.setJapaneseLocale(holder.primaryText);

    holder.primaryText.setText(kanji.getKanji());

    // The row id is narrowed to int to serve as the view id.
    holder.itemView.setId((int) kanji.getRowId());
    holder.itemView.setTag(kanji.getKanji());
    // Set on every bind, so a recycled view never keeps another cell's selection.
    holder.itemView.setSelected(position == selectedPosition);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener == null) {
          return;
        }
        // The position is read when the click happens rather than captured at bind time, since
        // items may have moved; NO_POSITION during a pending layout is ignored.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
          listener.onKanjiClicked(adapterPosition);
        }
      }
    });
  }

  public void setSelectedPosition(int position) {
    if (position == selectedPosition) {
      return;
    }
    // Changing from 3 to 7 rebinds cells 3 and 7; clearing to -1 rebinds only the old cell.
    int oldPosition = selectedPosition;
    selectedPosition = position;
    if (oldPosition != RecyclerView.NO_POSITION) {
      notifyItemChanged(oldPosition);
    }
    if (selectedPosition != RecyclerView.NO_POSITION) {
      notifyItemChanged(selectedPosition);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return kanjiList != null ? kanjiList.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    return ((KanjiEntry) kanjiList.get(position)).getRowId();
  }

  public static class KanjiViewHolder extends RecyclerView.ViewHolder {
    public final TextView primaryText;

    public KanjiViewHolder(View itemView) {
      super(itemView);
      primaryText = itemView.findViewById(R.id.learning_kanji_gallery_view_primary_entry);
    }
  }

  public interface KanjiClickListener {
    void onKanjiClicked(int index);
  }
}

/*
 * Renders a dismissible header row showing its title. Tapping the close icon stores
 * "dialogues_lessons_information_hidden" as true in the "dialogues_module_prefs" preferences, then
 * removes this same item from the adapter. Equality and hash depend only on the title, so two
 * headers with the same text are equal.
 */
package app.learning;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class DialogueHeaderItem extends BaseItem2 implements Serializable {

    public String title;

    public DialogueHeaderItem(String text) {
        title = text;
    }

    @Override
    public HeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_list_lessons_row_top;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DialogueHeaderItem that = (DialogueHeaderItem) o;

        // Null-safe comparison: two null titles are equal, and a null title never equals a
        // non-null one.
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        // A null title hashes to 0, so hashCode stays consistent with equals for the null case.
        return title != null ? title.hashCode() : 0;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bind(final ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.titleText.setText(title);

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is saved with apply, which writes asynchronously. It is stored whether
                // or not the removal below finds the item.
                SharedPreferences preferences = AppPreferences.getPreferences(view.getContext(), "dialogues_module_prefs");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("dialogues_lessons_information_hidden", true);
                editor.apply();

                // The position is looked up when the tap happens rather than captured in bind,
                // because rows can move after binding. If the item is no longer in the adapter,
                // NO_POSITION comes back and nothing is removed.
                int pos = adapter.getGlobalPositionOf(DialogueHeaderItem.this);
                if (pos != RecyclerView.NO_POSITION) {
                    adapter.removeItem(pos);
                }
            }
        });
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        public TextView titleText;
        public ImageView closeButton;
        public HeaderViewHolder(View v, ItemAdapter adapter) {
            super(v, adapter);

            titleText = (TextView) v.findViewById(R.id.header_text);
            closeButton = (ImageView) v.findViewById(R.id.close_button);
        }
    }


}

package app.mainmenu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.b_2;

import mq.d_2;

import oq.c_2;

/**
 * Header item displayed above grouped main-menu modules.
 */
public class MenuHeaderItem extends d_2 implements Serializable {

    public final String key;
    public final String title;

    public MenuHeaderItem(String key, String title) {
        this.key = key;
        this.title = title;

        this.x(false);
        this.y(false);
    }

    @NonNull
    @Override
    public MenuHeaderViewHolder q(@NonNull View v, @NonNull b_2 adapter) {
        return new MenuHeaderViewHolder(v, adapter);
    }

    @Override
    public int e() {
        return R.layout.fragment_main_main_menu_header_row;
    }

    /**
     * Equality and hash use only the key, so two headers with the same key but different titles
     * count as the same item.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuHeaderItem) {
            return  this.key.equals(((MenuHeaderItem) o).key);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void l(b_2 adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindHeader(adapter, (MenuHeaderViewHolder) viewHolder, position, payloads);
    }

    public void bindHeader(b_2 adapter, MenuHeaderViewHolder viewHolder, int position, List payloads) {
        // Only the title is bound; adapter, position and payloads are ignored.
        viewHolder.titleView.setText(this.title);
    }

    public static class MenuHeaderViewHolder extends c_2 {

        public final MaterialTextView titleView;

        public MenuHeaderViewHolder(@NonNull View itemView, @NonNull b_2 adapter) {
            super(itemView, adapter, true);
            this.titleView = (MaterialTextView) itemView.findViewById(R.id.main_menu_header_title);
        }
    }
}

/*
 * Defines a visible, non-selectable section header for particle lists, with its view holder. The
 * adapter creates the holder through createViewHolder, then calls bindViewHolder, which fills the
 * holder's text view. Equality and hashCode both come from title, so two headers with the same
 * title count as the same section.
 */
package particles2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;

import app.common.items.HeaderItemBase;

import app.common.holders.BaseViewHolder;

public class ParticleHeader extends HeaderItemBase {

    public String title;
    public String detail;

    /**
     * title must be non-null, because equals and hashCode call methods on it.
     */
    public ParticleHeader(String title) {

        this.title = title;
        setHidden(false);
        setSelectable(false);

    }

    @Override
    public ParticleHeaderHolder createViewHolder(View v, ItemAdapter parentAdapter) {
        return new ParticleHeaderHolder(v, parentAdapter);
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() { return detail; }

    public void setDetail(String detail) { this.detail = detail; }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_particles_learning_row_header;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ParticleHeader) {
            ParticleHeader inItem = (ParticleHeader) o;
            return this.getTitle().equals(inItem.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (ParticleHeaderHolder) holder, position, payloads);
    }

    public void bindHeader(ItemAdapter adapter, ParticleHeaderHolder holder, int position, List payloads) {

        // A non-empty payload list means a partial update, so the text is kept as is. A full bind
        // shows detail, which stays null until setDetail is called.
        if(payloads.size() == 0) {
            holder.titleView.setText(this.getDetail());
        }

    }

    /**
     * Holds the single text view that bindHeader writes to.
     */
    public static class ParticleHeaderHolder extends BaseViewHolder {

        public TextView titleView;

        public ParticleHeaderHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
        }

    }
}

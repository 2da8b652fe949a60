/*
 * Represents a section header in the adjective list: a label that serves as its identity, a title
 * shown in the row, and a translation that the adapter uses as fast-scroll bubble text. Binding
 * writes the title into the nested view holder and applies text and background colors only when
 * color resources were set. Equality and hash code rely on the label alone, so two headers with
 * the same label count as the same item.
 */
package app.adjectives;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.util.List;

import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.common.items.HeaderItemBase;
import app.common.holders.BaseViewHolder;

public class AdjectiveHeaderItem extends HeaderItemBase {
    private Context context;
    private String title;
    private String translation = "";

    private String label;

    /**
     * -1 means no color resource; bindHeader only applies a color when the value is above -1,
     * otherwise the layout's own color stays.
     */
    private int textColorRes = -1;
    private int backgroundColorRes = -1;

    public AdjectiveHeaderItem(String label, Context context) {
        this.label = label;
        this.context = context;

        this.setHidden(false);
        // Starts visible but disabled, so the list does not treat the header as an enabled,
        // clickable row.
        this.setEnabled(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_adjectives_conjugator_row_header;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // Non-empty payloads mean a partial update and nothing is rebound here; only a full bind
        // resets the title and colors.
        if (payloads.size() == 0) {
            holder.titleView.setText(this.getTitle());

            if (textColorRes > -1) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, textColorRes));
            }

            if (backgroundColorRes > -1) {
                holder.backgroundView.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
            }
        }
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, ItemAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        private TextView titleView;
        private LinearLayout backgroundView;

        public HeaderViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);

            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundView = view.findViewById(R.id.background);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdjectiveHeaderItem) {
            AdjectiveHeaderItem item = (AdjectiveHeaderItem) obj;

            return this.getLabel().equals(item.getLabel());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    public String getTranslation() {
        return translation;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

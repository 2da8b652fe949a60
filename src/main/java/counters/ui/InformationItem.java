/*
 * Holds one block of information text for a sectioned FlexibleAdapter list under a HeaderItem.
 * createViewHolder builds an InformationViewHolder, which finds the single text view once.
 * bindViewHolder casts the holder and calls bindContent, which resets the row background and sets
 * the stored text.
 */
package counters.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import androidx.core.content.res.ResourcesCompat;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class InformationItem extends BaseItem2 implements ISectionable, Serializable {
    public String identifier;
    public HeaderItem header;

    public String information;
    public boolean enabled = true;

    /**
     * The flags argument is kept as the information text and shown unchanged; it is not parsed
     * here.
     */
    public InformationItem(String identifier, String flags, HeaderItem header) {
        this.identifier = identifier;
        this.header = header;
        this.information = flags;
    }

    @Override
    public InformationViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new InformationViewHolder(v, adapter);
    }

    @Override
    public HeaderItem getHeader() {
        return this.header;
    }

    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_counters_learning_detailed_information_row;
    }

    /**
     * Only identifier is compared, so two information rows with the same identifier are equal
     * whatever their text. A null identifier makes equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof InformationItem) {
            InformationItem otherCS = (InformationItem) o;
            return this.identifier.equals(otherCS.identifier);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The holder must be an InformationViewHolder, or the cast throws ClassCastException.
     */
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindContent(adapter, (InformationViewHolder) holder, position, payloads);
    }

    /**
     * Only a HeaderItem is accepted; any other IHeader makes the cast throw ClassCastException.
     */
    @Override
    public void setHeader(IHeader scrollPosition) {
        setHeader((HeaderItem)scrollPosition);
    }

    public void bindContent(ItemAdapter adapter, InformationViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // The background is rebuilt on every bind, with white as the default colour, light medium
        // blue as the pressed colour and the theme highlight as the ripple colour.
        Drawable bg = DrawableUtils.getSelectableBackgroundCompat(
                                                       ResourcesCompat.getColor(context.getResources(), R.color.ja_white, null),
                                                       ResourcesCompat.getColor(context.getResources(), R.color.ja_light_medium_blue, null),
                                                       DrawableUtils.getColorControlHighlight(context));
        DrawableUtils.setBackgroundCompat(holder.itemView, bg);

        // Overwritten on every bind, so a recycled holder never shows the previous row's text.
        holder.informationText.setText(this.information);
    }

    public static class InformationViewHolder extends BaseViewHolder {
        public TextView informationText;

        public InformationViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter);

            this.informationText = itemView.findViewById(R.id.information_text);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
}

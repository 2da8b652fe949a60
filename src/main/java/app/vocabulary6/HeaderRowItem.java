/*
 * A section header row for the vocabulary list, keyed by its title but displaying its subtitle.
 * Items compare and hash by title, so headers with equal titles count as the same item. Title and
 * background colors are color resource ids, resolved through the stored context at bind time. They
 * are applied only when set to a non-negative value; the default of -1 leaves the layout's own
 * colors.
 */
package app.vocabulary6;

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

public class HeaderRowItem extends HeaderItemBase {
    
    /**
     * Used as the key for equals and hashCode, so it must be non-null.
     */
    public String title;
    public String subtitle;
    /**
     * Holds a color resource id, or -1 to keep the layout color; the same applies to
     * backgroundColor.
     */
    public int titleColor = -1;
    public int backgroundColor = -1;
    public Context mContext;
    
    public HeaderRowItem(String key, Context context) {
        this.title = key;
        mContext = context;
        // Headers can be neither selected nor swiped.
        setSelectable(false);
        setSwipeable(false);
    }
    
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_row_header;
    }
    
    @Override
    public HeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderRowItem) {
            HeaderRowItem vi = (HeaderRowItem) o;
            // Only titles are compared; subtitle and colors are ignored.
            return getTitle().equals(vi.getTitle());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return title.hashCode();
    }
    
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }
    
    public void bindHeader(ItemAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // Only full binds update the text and colors; a bind that carries payloads leaves the
        // holder unchanged.
        if (payloads.size() == 0) {
            // The visible text is the subtitle, while the title serves only as the key.
            holder.titleText.setText(getSubtitle());
            // Colors are set only when present, so a recycled holder keeps the color it last had
            // when this header has none.
            if (titleColor > -1) {
                holder.titleText.setTextColor(ContextCompat.getColor(mContext, titleColor));
            }
            if (backgroundColor > -1) {
                holder.background.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
            }
        }
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setTitleColor(int color) {
        titleColor = color;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public static class HeaderViewHolder extends BaseViewHolder {
        
        public HeaderViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter, true);
            titleText = itemView.findViewById(com.yalantis.ucrop.R.id.title);
            background = itemView.findViewById(R.id.background);
        }
        
        public TextView titleText;
        public LinearLayout background;
    }
}

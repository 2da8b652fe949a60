/*
 * Sits in the list as a disabled, non-selectable row tied to a KanaHeaderItem section through
 * ISectionable, which exposes the header both as the section and as the ad field. Equality and
 * hashing both use only the key string, so two items with equal keys are treated as the same item.
 * Binding changes no views.
 */
package app.kanadetail;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import kana.practice.KanaPracticeAdapter;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

public class KanaVocAdsItem extends BaseItem2 implements ISectionable, Serializable {
    public KanaHeaderItem ad;
	public String key;

    /**
     * Unlike KanaTopInfoItem, this item stores its key, and it turns both selection and enabling
     * off.
     */
    public KanaVocAdsItem(String key, KanaHeaderItem ad) {
	    this.key = key;
		this.ad = ad;
        setSelectable(false);
        setEnabled(false);
    }

    @NonNull
    @Override
    public KanaVocAdsHolder createViewHolder(@NonNull View view, @Nullable ItemAdapter adapter) {
        return new KanaVocAdsHolder(view, (KanaPracticeAdapter)adapter);
    }

    @Override
    public KanaHeaderItem getHeader() {
		return ad;
    }

	@Override
	public void setHeader(@NonNull IHeader category) {
	    // The cast requires the header to be a KanaHeaderItem, and any other IHeader throws
	    // ClassCastException.
	    setAd((KanaHeaderItem)category);
	}

	public void setAd(KanaHeaderItem ad) {
		this.ad = ad;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (o instanceof KanaVocAdsItem) {
			KanaVocAdsItem item = (KanaVocAdsItem)o;
			// equals and hashCode both use only key, which keeps them consistent. The key must be
			// non-null, or both methods throw.
			return this.key.equals(item.key);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public int getLayoutRes() {
        return R.layout.fragment_kana_learning_detailed_kana_voc_ads;
    }

    @SuppressWarnings("all")
	@Override
    public void bindViewHolder(@NonNull ItemAdapter adapter, RecyclerView.ViewHolder holder, int pos, List list) {
        // Run the code below when the item is bind to the viewholder
        bindAd(adapter, (KanaVocAdsHolder)holder, pos, list);
    }

    public void bindAd(@NonNull ItemAdapter adapter, @NonNull KanaVocAdsHolder holder, int pos, List list) {
        // The returned context is discarded, so binding leaves the layout exactly as inflated.
        holder.itemView.getContext();
    }

    public static class KanaVocAdsHolder extends BaseViewHolder {
        public ConstraintLayout japaneseArea;

        public KanaVocAdsHolder(View view, KanaPracticeAdapter adapter) {
            super(view, adapter);

            // The area is looked up once when the holder is created, and no listener is attached
            // here.
            japaneseArea = view.findViewById(R.id.japanese_area);
        }

        @Override
        public void onClick(View view) {
            // No behaviour of its own beyond the base class.
            super.onClick(view);
        }
    }
}

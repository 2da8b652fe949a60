/*
 * Builds a list row for a FlexibleAdapter that shows one string resource and, when linkEnabled is
 * set, opens ModuleManagerInstallActivity on tap. The item is neither selectable nor draggable,
 * sits under a KanjiHeaderItem section and is identified by its key alone. The adapter must be a
 * KanjiModule, because createViewHolder casts it before building AdsVocViewHolder. bindViewHolder
 * then hands that holder to bindView, which sets the text and the click behaviour on every bind.
 */
package app.kanjidetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import kanji.KanjiModule;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class KanjiVocAdsItem extends AbstractFlexibleItem implements ISectionable, Serializable {

    /**
     * Identity of the row: equals and hashCode use only this value, so it must be non-null.
     */
    public String key;
    public KanjiHeaderItem section;
    public int textResId;
    public boolean linkEnabled;


    public KanjiVocAdsItem(String key, KanjiHeaderItem section) {
        // Defaults to the premium-access text with the tap link turned off.
        this(key, section, R.string.enrich_voc_with_premium_access, false);
    }

    public KanjiVocAdsItem(String key, KanjiHeaderItem section, int textResId, boolean linkEnabled) {
        this.key = key;
        this.section = section;
        this.textResId = textResId;
        this.linkEnabled = linkEnabled;

        setSelectable(false);
        setDraggable(false);
    }

    @Override
    public AdsVocViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        // Throws ClassCastException if the adapter is not a KanjiModule.
        return new AdsVocViewHolder(v, (KanjiModule)adapter);
    }

    @Override
    public KanjiHeaderItem getHeader() {
        return section;
    }

    public void setSection(KanjiHeaderItem section) {
        this.section = section;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kanji_learning_detailed_kanji_voc_ads_row;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KanjiVocAdsItem) {
            KanjiVocAdsItem other = (KanjiVocAdsItem) o;

            // Two rows with the same key count as equal even when their section, text or link
            // setting differ.
            return key.equals(other.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindView(adapter, (AdsVocViewHolder)holder, position, payloads);
    }


    @Override
    public void setHeader(IHeader parent) {
        // The parent header must be a KanjiHeaderItem or the cast fails.
        setSection((KanjiHeaderItem) parent);
    }


    public void bindView(FlexibleAdapter adapter, AdsVocViewHolder holder, int position, List payloads) {
        Context ctx = holder.itemView.getContext();

        TextView explanationView = AdsVocViewHolder.getExplanationView(holder);

        explanationView.setText(textResId);


        // Both branches set the listener and the clickable state because recycled holders keep
        // them. Without the else branch, a row bound with linkEnabled false could still open the
        // activity through a listener left over from an earlier binding.
        if(linkEnabled) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ctx, ModuleManagerInstallActivity.class);
                    intent.putExtra("ARGS_SELECTED_MODULE_ID", 1);
                    ctx.startActivity(intent);
                }
            });
            holder.itemView.setClickable(true);
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }

    }




    /**
     * Looks up its views once when created; bindView only reads explanationView.
     */
    static public class AdsVocViewHolder extends FlexibleViewHolder {

        public ConstraintLayout japaneseArea;
        public TextView explanationView;


        public AdsVocViewHolder(View v, final KanjiModule module) {
            super(v, module);
            japaneseArea = v.findViewById(R.id.japanese_area);
            explanationView = v.findViewById(R.id.explanation);
        }

        public static TextView getExplanationView(AdsVocViewHolder holder) {
            return holder.explanationView;
        }

        @Override
        public void onClick(View v) { super.onClick(v); }

    }


}

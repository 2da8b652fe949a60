/*
 * A list item for the detailed RecyclerView that supplies its own row layout and a holder that
 * looks up one text view. The adapter calls getLayoutRes, createViewHolder and then
 * bindViewHolder, which casts the generic holder to AiAnalysisHolder before delegating. That cast
 * only holds for holders built by this item's createViewHolder. The public enabled flag is what
 * isEnabled reports.
 */
package app.learning.rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;


/**
 Custom row to be displayed in 'detailed' RecyclerView; AI analysis
 **/
public class AiAnalysisRow extends AbstractFlexibleItem implements IFlexible, Serializable {

    /**
     * Set true by the constructor and returned unchanged by isEnabled; being public, callers can
     * change it at any time.
     */
    public boolean enabled;

    public AiAnalysisRow() {
        enabled = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dorbeno_learning_detailed_ai_analysis_row;
    }

    @Override
    public AiAnalysisHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new AiAnalysisHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindRow(adapter, (AiAnalysisHolder) holder, position, payloads);
    }

    public void bindRow(FlexibleAdapter adapter, AiAnalysisHolder holder, int position, List payloads) {}

    /* item holder */
    public static class AiAnalysisHolder extends FlexibleViewHolder {

        public TextView textView;

        public AiAnalysisHolder(View parent, FlexibleAdapter adapter) {
            super(parent, adapter);

            //find views
            textView = parent.findViewById(com.yalantis.ucrop.R.id.text);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }
    /* end holder */

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}

package app.learning.rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import mq.f_2;

/**
 Custom row to be displayed in 'detailed' RecyclerView; AI analysis
 **/
public class AiAnalysisRow extends mq.c_2 implements f_2, Serializable {

    /**
     * Starts true and is what isEnabled reports. Nothing in this class sets it back to false.
     */
    public boolean enabled;

    public AiAnalysisRow() {
        enabled = true;
    }

    @Override
    public int e() {
        return R.layout.fragment_dorbeno_learning_detailed_ai_analysis_row;
    }

    @Override
    public AiAnalysisHolder q(View v, jq.b_2 adapter) {
        return new AiAnalysisHolder(v, adapter);
    }

    /**
     * Unchecked cast: the holder must be the AiAnalysisHolder that q created for this row.
     */
    @Override
    public void l(jq.b_2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindRow(adapter, (AiAnalysisHolder) holder, position, payloads);
    }

    public void bindRow(jq.b_2 adapter, AiAnalysisHolder holder, int position, List payloads) {}

    /* item holder */
    public static class AiAnalysisHolder extends oq.c_2 {

        public TextView textView;

        public AiAnalysisHolder(View parent, jq.b_2 adapter) {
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

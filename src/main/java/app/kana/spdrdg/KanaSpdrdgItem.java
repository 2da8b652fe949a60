/*
 * One stage row in a sectioned kana spdrdg list, grouped under a KanaSpdrdgHeaderItem and drawn
 * from an AdventureStage. bindRow fills in the stage number, a title in the current language, one
 * of three status icons, a cup whose colour follows the best cleared tier, and a speed goal from
 * the quiz configuration clamped by the stage. Items match only themselves by identity. The holder
 * needs a SectionAdapter, because createViewHolder casts the adapter to one.
 */
package app.kana.spdrdg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.kana.AdventureStage;
import app.kana.config.KanaSpdrdgQuizConfig;
import app.prefs.AppPreferences;
import app.sections.SectionAdapter;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

public class KanaSpdrdgItem extends BaseItem2 implements ISectionable, Serializable {

    public KanaSpdrdgHeaderItem header;
    public AdventureStage progress;
    /**
     * isEnabled reads this field, so it decides whether the row is enabled; it starts at true.
     */
    public boolean enabled = true;

    /**
     * Leaves header and progress null. bindRow needs progress, so rows that get bound must come
     * from the three-argument constructor.
     */
    public KanaSpdrdgItem(String titre) {
        setSelectable(true);
        setEnabled(true);
    }

    public KanaSpdrdgItem(String titre, AdventureStage progress, KanaSpdrdgHeaderItem header) {
        this(titre);
        this.header = header;
        this.progress = progress;
    }

    @Override
    public KanaSpdrdgHeaderItem getHeader() {
        return header;
    }

    public AdventureStage getProgress() {
        return progress;
    }

    public void setHeader(KanaSpdrdgHeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_spdrdg_list_row;
    }

    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o) {
        // Identity only, so two items built from the same stage are still different rows.
        return this == o;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public KanaSpdrdgViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The cast requires the list to be backed by a SectionAdapter; any other ItemAdapter
        // throws ClassCastException here.
        return new KanaSpdrdgViewHolder(v, (SectionAdapter) adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindRow(adapter, (KanaSpdrdgViewHolder) holder, position, payloads);
    }

    @Override
    public void setHeader(IHeader header) {
        // Headers coming through the sectioning interface are cast, so only KanaSpdrdgHeaderItem
        // headers may be attached.
        setHeader((KanaSpdrdgHeaderItem) header);
    }

    /**
     * Payloads are not inspected, so every bind, full or partial, redraws the whole row.
     */
    public void bindRow(ItemAdapter adapter, KanaSpdrdgViewHolder viewHolder, int position, List payloads) {
        Context context = viewHolder.itemView.getContext();
        // Numéro du niveau
        KanaSpdrdgViewHolder.getNumberText(viewHolder).setText(String.valueOf(getProgress().getStage()));
        // Intitulé du niveau
        KanaSpdrdgViewHolder.getTitleText(viewHolder).setText(String.valueOf(getProgress().getTitle(AppPreferences.getLanguage(context))));
        // Icône statut
        switch (getProgress().getState()) {
            // Each branch sets all three icons, so a recycled row never keeps the icon of the
            // stage it showed before. State 1 shows the validated icon, 2 the current one, and any
            // other value, such as 0, the lock.
            case 1: // validé
                KanaSpdrdgViewHolder.getLockedIcon(viewHolder).setVisibility(View.GONE);
                KanaSpdrdgViewHolder.getValidatedIcon(viewHolder).setVisibility(View.VISIBLE);
                KanaSpdrdgViewHolder.getCurrentIcon(viewHolder).setVisibility(View.GONE);
                break;
            case 2: // en cours
                KanaSpdrdgViewHolder.getLockedIcon(viewHolder).setVisibility(View.GONE);
                KanaSpdrdgViewHolder.getValidatedIcon(viewHolder).setVisibility(View.GONE);
                KanaSpdrdgViewHolder.getCurrentIcon(viewHolder).setVisibility(View.VISIBLE);
                break;
            default:
                KanaSpdrdgViewHolder.getLockedIcon(viewHolder).setVisibility(View.VISIBLE);
                KanaSpdrdgViewHolder.getValidatedIcon(viewHolder).setVisibility(View.GONE);
                KanaSpdrdgViewHolder.getCurrentIcon(viewHolder).setVisibility(View.GONE);
        }
        // Icône médailles
        if (progress.isCleared3()) {
            // Tiers are checked from highest down, so a stage with tiers 1 and 3 both cleared
            // shows gold; with none cleared the cup is hidden.
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setImageResource(R.drawable.ic_gold_cup_reward);
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setVisibility(View.VISIBLE);
        } else if (progress.isCleared2()) {
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setImageResource(R.drawable.ic_silver_cup_reward);
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setVisibility(View.VISIBLE);
        } else if (progress.isCleared1()) {
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setImageResource(R.drawable.ic_bronze_cup_reward);
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not keep a cup from an earlier stage.
            KanaSpdrdgViewHolder.getCupIcon(viewHolder).setVisibility(View.GONE);
        }
        // Speed goal de vitesse à atteindre
        float speedGoal = KanaSpdrdgQuizConfig.getPerformanceFactor(context,  getProgress().getLevelType());
        // The configured factor for the stage's level type goes through the stage's clampToRange
        // before display, and String.valueOf prints a float such as 1.5f as "1.5".
        speedGoal = this.progress.clampToRange(speedGoal);
        KanaSpdrdgViewHolder.getSpeedGoalText(viewHolder).setText(String.valueOf(speedGoal));
    }

    /**
     * Looks up every view of the row once at creation. bindRow then writes to the number, title,
     * status, cup and speed goal views.
     */
    public static class KanaSpdrdgViewHolder extends BaseViewHolder {

        public TextView numberText;
        public TextView titleText;
        public ImageView lockedIcon;
        public ImageView validatedIcon;
        public ImageView currentIcon;
        public ImageView cupIcon;
        public TextView speedGoalText;
        public CardView card;
        public ConstraintLayout statusArea;
        public ConstraintLayout descriptionArea;
        public ImageView speedGoalIcon;
        public ImageView rewardIcon;
        public TextView rewardText;

        public KanaSpdrdgViewHolder(View view, SectionAdapter adapter) {

            super(view, adapter);

            card = view.findViewById(R.id.cardview);

            numberText = view.findViewById(R.id.title_number);
            // The title ID comes from the uCrop library's R class, not the app's.
            titleText = view.findViewById(com.yalantis.ucrop.R.id.title);

            descriptionArea = view.findViewById(R.id.description_area);
            speedGoalIcon = view.findViewById(R.id.description_speed_goal_icon);
            speedGoalText = view.findViewById(R.id.description_speed_goal_text);
            rewardIcon = view.findViewById(R.id.description_reward_icon);
            rewardText = view.findViewById(R.id.description_reward_text);

            statusArea = view.findViewById(R.id.status_area);
            validatedIcon = view.findViewById(R.id.etat_validated);
            lockedIcon = view.findViewById(R.id.etat_locked);
            currentIcon = view.findViewById(R.id.etat_current);
            cupIcon = view.findViewById(R.id.cup_color);
        }

        /**
         * These static accessors take the holder as an argument and are the way bindRow reaches
         * each view.
         */
        public static TextView getNumberText(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.numberText;
        }

        public static TextView getTitleText(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.titleText;
        }

        public static ImageView getLockedIcon(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.lockedIcon;
        }

        public static ImageView getValidatedIcon(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.validatedIcon;
        }

        public static ImageView getCurrentIcon(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.currentIcon;
        }

        public static ImageView getCupIcon(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.cupIcon;
        }

        public static TextView getSpeedGoalText(KanaSpdrdgViewHolder KanaSpdrdgViewHolder) {
            return KanaSpdrdgViewHolder.speedGoalText;
        }
    }
}

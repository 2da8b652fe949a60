/*
 * Wraps a Particle as a draggable, swipeable list row that belongs to a ParticleHeader section.
 * bindItem reads the particle's kana, romaji and app-language meaning, and tints the favorite
 * icon. It greys the texts for level-1 particles while a module preference is 0, then either
 * highlights a search string or sets the plain texts. The adapter creates the holder through
 * createViewHolder and binds through bindViewHolder, which casts the holder to ParticleItemHolder.
 */
package particles2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;
import app.display.IconTintHelper;
import app.display.UiUtils;
import app.prefs.AppPreferences;

import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import app.common.holders.BaseViewHolder;

import particles.Particle;

public class ParticleItem extends BaseItem2 implements ISectionable, Serializable {

    public Particle particle;
    public ParticleHeader header;
    /**
     * Search text to emphasise in the row. The empty string means plain display.
     */
    public String highlight = "";
    public boolean enabled = true;
    /**
     * Controls only the favorite icon's visibility; hide() turns it off.
     */
    public boolean visible = true;


    /**
     * Every item is draggable and swipeable, whichever constructor is used, because the others
     * chain to this one.
     */
    public ParticleItem(String identifier) {
        super();
        setDraggable(true);
        setSwipeable(true);
    }

    public ParticleItem(String identifier, Particle particle) {
        this(identifier, particle, null, "");
    }


    /**
     * A null highlight keeps the empty default, so bindItem can call isEmpty on it without a null
     * check.
     */
    public ParticleItem(String identifier, Particle particle, ParticleHeader header, String highlight) {
        this(identifier);
        this.particle = particle;
        this.header = header;
        if(highlight != null) {
            this.highlight = highlight;
        }
    }

    @Override
    public ParticleItemHolder createViewHolder(View v, ItemAdapter parentAdapter) {
        return new ParticleItemHolder(v, parentAdapter);
    }

    @Override
    public ParticleHeader getHeader() {
        return header;
    }

    public Particle getParticle() { return this.particle; }

    public void hide() {
        this.visible = false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_particles_learning_row;
    }

    /**
     * An item compares equal only to itself.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem(adapter, (ParticleItemHolder) holder, position, payloads);
    }

    @Override
    public void setHeader(IHeader header) {
        // The adapter passes a generic IHeader; anything but a ParticleHeader fails the cast with
        // ClassCastException.
        assignHeader((ParticleHeader) header);

    }

    public void assignHeader(ParticleHeader header){ this.header = header; }

    public void bindItem(ItemAdapter adapter, ParticleItemHolder holder, int position, List payloads) {

        Context context = holder.itemView.getContext();
        // particle must be set before binding, since every text is read from it.
        String kanaText = this.particle.getKana();;
        // Romaji is upper-cased for display, and a null romaji becomes an empty string instead of
        // failing.
        String romajiText = this.particle.getRomaji() != null ? this.particle.getRomaji().toUpperCase() : "";
        String meaningText = this.particle.getMeaning(AppPreferences.getLanguage(context));

        // Display particle favorite.
        if(this.particle.isFavorite()) {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_yellow);
        }
        else {
            IconTintHelper.tintImageView(context, holder.favoriteIcon, R.color.ja_medium_grey);
        }

        // Grey out advanced levels if the module is not installed
        SharedPreferences prefs = AppPreferences.getPreferences(context, "particles_module_prefs");
        // Defaults to 0 when the key has never been written, so level-1 rows show greyed until the
        // preference holds another value.
        int hidden = prefs.getInt("module_installed", 0);

        // A level-1 particle with module_installed 0 gets all three texts in dark grey. Level 1
        // with any nonzero value, or any other level, gets blue kana with black romaji and
        // meaning. Both branches set every colour so a recycled holder never keeps another row's
        // grey.
        if( ( this.getParticle().getLevel() == 1 )&& hidden == 0 ) {
            holder.kanaText.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            holder.romajiText.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
            holder.detailText.setTextColor(ContextCompat.getColor(context, R.color.ja_medium_dark_grey));
        }
        else {
            holder.kanaText.setTextColor(ContextCompat.getColor(context, R.color.ja_dark_blue));
            holder.romajiText.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
            holder.detailText.setTextColor(ContextCompat.getColor(context, R.color.ja_black));
        }

        // Tag the favorite icon with the particle id.
        holder.favoriteIcon.setTag(String.valueOf(this.particle.getId()));

        // When highlighting, UiUtils.highlightWithAccent receives each text with the search term
        // and fills the view, in place of setText.
        if(!highlight.isEmpty()) {
            UiUtils.highlightWithAccent(holder.kanaText, kanaText, highlight, 0);
            UiUtils.highlightWithAccent(holder.romajiText, romajiText, highlight, 0);
            UiUtils.highlightWithAccent(holder.detailText, meaningText, highlight, 0);
        }
        else {
            // Display unhighlighted db info.
            holder.kanaText.setText(kanaText);
            holder.romajiText.setText(romajiText);
            holder.detailText.setText(meaningText);
        }

        // Both branches set visibility because holders are reused across rows. A GONE icon from a
        // hidden row would otherwise carry over to a visible one.
        if(this.visible) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

    }

    public static class ParticleItemHolder extends BaseViewHolder {

        public TextView kanaText;
        public TextView romajiText;
        public TextView detailText;
        public ImageView favoriteIcon;

        /**
         * Looks up the four views once per holder so bindItem only sets their content.
         */
        public ParticleItemHolder(View view, ItemAdapter adapter) {
            super(view, adapter);
            favoriteIcon = view.findViewById(R.id.image_particle_favorite);
            kanaText = view.findViewById(R.id.particle_kana);
            romajiText = view.findViewById(R.id.particle_romaji);
            detailText = view.findViewById(R.id.particle_detail);

            JaSenseiApplication.setJapaneseLocale(kanaText);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

}

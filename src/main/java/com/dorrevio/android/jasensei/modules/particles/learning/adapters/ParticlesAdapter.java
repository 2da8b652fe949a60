/*
 * Binds each cursor row to a row view by building a Particle from the cursor at bind time. It
 * fills in kana, romaji and the meaning in the language read from app preferences. The star is
 * tinted by the favourite flag and carries the particle id as a text tag. Both click listeners are
 * set again on every bind, so a recycled holder acts on the particle it currently shows.
 */
package com.dorrevio.android.jasensei.modules.particles.learning.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.particles.learning.fragments.ParticlesListCallbacks;

import app.adapter3.CursorAdapter2;
import app.display.IconTintHelper;
import app.prefs.AppPreferences;
import particles.Particle;

/**
 * Rows of the particles table: kana, romaji and meaning, with a star tagged with the particle id.
 * A tap on a row selects the particle, a tap on the star toggles the favourite.
 */
public class ParticlesAdapter extends CursorAdapter2 {

    /**
     * Host callbacks; row and star taps are forwarded here and are not handled inside the adapter.
     */
    private final ParticlesListCallbacks callbacks;

    public ParticlesAdapter(Context context, Cursor cursor, ParticlesListCallbacks callbacks) {
        super(context, cursor);
        this.callbacks = callbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_particles_learning_row, parent, false);
        return new ParticleViewHolder(view);
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        ParticleViewHolder holder = (ParticleViewHolder) viewHolder;
        // Captured by the row listener, so a tap uses the id read during this bind and not from
        // wherever the cursor moves later.
        final Particle particle = new Particle(cursor);
        holder.kana.setText(particle.getKana());
        holder.romaji.setText(particle.getRomaji());
        // Read from preferences on every bind, so a language change shows once rows are bound
        // again.
        holder.detail.setText(particle.getMeaning(AppPreferences.getLanguage(context)));
        IconTintHelper.tintImageView(context, holder.favorite,
                particle.isFavorite() ? R.color.ja_yellow : R.color.ja_medium_grey);
        // The id as text, for example "12" for id 12; the star handler receives only the view, and
        // this tag is what ties the view to a particle.
        holder.favorite.setTag(String.valueOf(particle.getId()));
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.setFavoriteHandler(v);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onSelectParticle(particle.getId());
            }
        });
    }

    /**
     * Holds the four row views, looked up once when the row is inflated, so binding needs no view
     * lookups.
     */
    public static class ParticleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView favorite;
        public final TextView kana;
        public final TextView romaji;
        public final TextView detail;

        public ParticleViewHolder(View view) {
            super(view);
            favorite = view.findViewById(R.id.image_particle_favorite);
            kana = view.findViewById(R.id.particle_kana);
            romaji = view.findViewById(R.id.particle_romaji);
            detail = view.findViewById(R.id.particle_detail);
        }
    }
}

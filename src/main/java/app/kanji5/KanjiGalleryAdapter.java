package app.kanji5;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

/**
 * Gallery adapter backed by a cursor.
 * <p>
 * Each row shows the `ele` column; the `_id` column serves as the stable item id.
 */
public class KanjiGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final LayoutInflater inflater;

    /**
     * The rows to show. May be null, in which case the gallery is empty.
     */
    public final Cursor cursor;

    public final OnItemClickListener listener;

    public int selectedPosition = RecyclerView.NO_POSITION;

    /** Start margin applied to every card but the first, in pixels. */
    public final int spacing;

    /**
     * Constructs the adapter with a direct reference to the caller's cursor.
     */
    public KanjiGalleryAdapter(Context context, Cursor cursor, OnItemClickListener listener)
    {
        this.inflater = LayoutInflater.from(context);
        // The cursor is held by reference, not copied. Nothing here closes it, and changes the
        // caller makes to it are seen on the next bind.
        this.cursor = cursor;
        this.listener = listener;
        // -2dp converted to pixels, so every card after the first overlaps its neighbour. The cast
        // truncates toward zero: at density 2.625, -5.25 becomes -5 px.
        this.spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -2f, context.getResources().getDisplayMetrics());
        // Stable ids require each row's _id to be unique.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.fragment_kanji_gallery_view, parent, false);
        return new KanjiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        bindRow((KanjiViewHolder) holder, position);
    }

    /**
     * Binds the cursor row at the given position to the view holder's widgets.
     */
    public void bindRow(KanjiViewHolder holder, int position)
    {
        // With a null cursor or an out-of-range position, the recycled holder keeps whatever it
        // showed before.
        if (cursor == null || !cursor.moveToPosition(position))
        {
            return;
        }

        String displayText = cursor.getString(cursor.getColumnIndexOrThrow("ele"));
        long selectionId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        JaSenseiApplication.setJapaneseLocale(KanjiViewHolder.textOf(holder));
        KanjiViewHolder.textOf(holder).setText(displayText);
        // The long id is narrowed to int, so ids beyond int range keep only their low 32 bits.
        holder.itemView.setId((int) selectionId);
        holder.itemView.setTag(displayText);
        // Selection is reset on every bind so a recycled view never carries a stale highlight.
        holder.itemView.setSelected(position == selectedPosition);

        // Apply horizontal spacing only to items that are not first.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            int desiredMargin = (position > 0) ? spacing : 0;

            // Layout params are written only when the margin changes, since setLayoutParams
            // requests a new layout.
            if(margin.getMarginStart() != desiredMargin)
            {
                margin.setMarginStart(desiredMargin);
                holder.itemView.setLayoutParams(margin);
            }

        }

        final KanjiViewHolder holder2 = holder;
        // A fresh listener is attached on each bind, replacing the one from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener == null)
                {
                    return;
                }

                // Position read at click time, not the one captured at bind time.
                int adapterPos = holder2.getAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION)
                {
                    listener.onItemClick(adapterPos);
                }
            }
        });

    }

    /**
     * Sets the currently selected position and notifies the previous and the new row.
     */
    public void setSelectedPosition(int position)
    {
        // Reselecting the same position does nothing. NO_POSITION clears the selection, and only
        // the previous and new rows are touched.
        if(position == selectedPosition)
        {
            return;
        }

        int previousPosition = selectedPosition;
        selectedPosition = position;

        if (previousPosition != RecyclerView.NO_POSITION)
        {
            notifyItemChanged(previousPosition);
        }

        if (selectedPosition != RecyclerView.NO_POSITION)
        {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null cursor gives an empty gallery.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position)
    {
        // getItemId moves the shared cursor, so every reader must call moveToPosition itself
        // before reading a row.
        if (cursor == null)
        {
            return RecyclerView.NO_ID;
        }

        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public static class KanjiViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView textView;

        public KanjiViewHolder(@NonNull View itemView)
        {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.learning_kanji_gallery_view_primary_entry);
        }

        public static TextView textOf (KanjiViewHolder viewHolder){return viewHolder.textView;}
    }
}

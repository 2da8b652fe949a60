/*
 * Feeds a RecyclerView from a Cursor. The adapter reports the cursor's row count and uses the long
 * in its "_id" column as each item id. It moves the cursor to each position before handing it to
 * the subclass's onBindCursor. A DataSetObserver registered on the current cursor flips
 * cursorValid and refreshes the list whenever the cursor reports a change or an invalidation.
 * swapCursor moves that observer from the old cursor to the new one and returns the old cursor to
 * the caller.
 */
package app.adapter3;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a Cursor.
 */

public abstract class CursorAdapter2 extends RecyclerView.Adapter {

    /**
     * Current data source; may be null, in which case the adapter reports zero items.
     */
    public Cursor cursor;
    public Context context;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor; the
     * constructor also leaves -1 when the column is absent.
     */
    public int idColumn;
    /**
     * False when there is no cursor or the cursor has reported invalidation; getItemCount and
     * getItemId then return 0 and onBindViewHolder throws.
     */
    public boolean cursorValid;
    public DataSetObserver changeObserver;

    public CursorAdapter2(Context c, Cursor cursor) {
        context = c;
        this.cursor = cursor;
        cursorValid = cursor != null;
        // getColumnIndex yields -1 for a missing "_id" column here, whereas swapCursor uses
        // getColumnIndexOrThrow and throws instead.
        idColumn = cursorValid ? cursor.getColumnIndex("_id") : -1;
        changeObserver = new ChangeObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(changeObserver);
        }
    }

    public abstract void onBindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor); // binds the row at the cursor's current position

    /**
     * Moves the cursor to the position and delegates to onBindCursor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding requires a valid cursor that can reach the row, and either failure surfaces as
        // IllegalStateException.
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // call implemented method above
        onBindCursor(holder, cursor);
    }

    @Override
    public void setHasStableIds(boolean b) {
        // The argument is ignored and stable ids are always switched on, which relies on getItemId
        // returning the row's "_id" value.
        super.setHasStableIds(true);
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and returns null rather than that
        // cursor.
        if (newCursor == cursor) {
            return null;
        } else {

            // swapping
            Cursor oldCursor = cursor;

            // we unregister the observer from the old cursor
            if (oldCursor != null && changeObserver != null) {
                // Detaching the observer first keeps later changes in the old cursor from touching
                // cursorValid or refreshing this list.
                oldCursor.unregisterDataSetObserver(changeObserver);
            }

            // assigns the new cursor to the previous field
            cursor = newCursor;

            // corresponding assignments to this instance
            if (cursor != null) {
                if (changeObserver != null) {
                    cursor.registerDataSetObserver(changeObserver);
                }
                // Throws if the new cursor has no "_id" column; by then the field already holds
                // the new cursor and the observer is registered on it.
                idColumn = newCursor.getColumnIndexOrThrow("_id");
                cursorValid = true;
                notifyDataSetChanged();
            } else {
                idColumn = -1;
                cursorValid = false;
                notifyDataSetChanged();
            }

            return oldCursor;
        }
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // This moves the cursor's position, which is harmless because onBindViewHolder always
        // repositions the cursor itself; no cursor, an invalid state or an unreachable position
        // gives id 0.
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }

    }

    /**
     * An inner class, so it can write cursorValid and call notifyDataSetChanged on the enclosing
     * adapter.
     */
    public class ChangeObserver extends DataSetObserver {
        public void onChanged() {
            super.onChanged();
            cursorValid = true;
            notifyDataSetChanged();
        }
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            notifyDataSetChanged();
        }
    }
}

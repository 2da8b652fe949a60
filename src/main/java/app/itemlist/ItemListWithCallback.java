/*
 * Wraps an item adapter over a list and adds an optional callback through which Deck items can be
 * handed on.
 */
package app.itemlist;

import app.deck.Deck;

import java.util.List;
import app.common.ItemAdapter;


/**
 * Item adapter with an optional callback that receives dispatched items.
 */
public class ItemListWithCallback extends ItemAdapter {
    public interface ItemCallback {
        void onItem(final Deck item);
    }

    public final ItemCallback callback;

    public ItemListWithCallback(final List collection, final ItemCallback callback) {
        super(collection);
        this.callback = callback;
    }

    /**
     * With a null callback the item is silently dropped.
     */
    public void dispatchItem(final Deck item) {
        if (callback != null)
            callback.onItem(item);
    }
}

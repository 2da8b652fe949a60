/*
 * Passes its constructor list to ItemAdapter and separately exposes its own items list, which
 * starts empty.
 */
package app.items;

import app.common.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends ItemAdapter {
    public ArrayList items = new ArrayList();

    public ItemList(List list) {
        super(list);
    }

    public ArrayList getItems() {
        return items;
    }
}

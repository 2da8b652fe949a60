/*
 * Mutable holder of a list id and its int array of levels.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

public class KanaSpdRdgProgressionItem {

    private long listId;
    private int[] levels;

    public KanaSpdRdgProgressionItem(long listId, int[] levels) {
        this.listId = listId;
        // The array is kept by reference, not copied, so changes the caller makes to it show
        // through getLevels.
        this.levels = levels;
    }

    public int[] getLevels() {
        return levels;
    }

    public long getListId() {
        return listId;
    }

    public void setLevels(int[] levels) {
        this.levels = levels;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }
}

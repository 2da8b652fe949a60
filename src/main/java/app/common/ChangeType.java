package app.common;

/**
 * Enum Type of change
 */

public enum ChangeType {
    /**
     * Each constant names one kind of change; ordinal() follows this order.
     */
    CHANGE, NO_MORE_LOAD, FILTER, UNDO, ADD_SUB_ITEM, REM_SUB_ITEM, MOVE, LINK, UNLINK, SELECTION, MERGE, SPLIT, EXPANDED, COLLAPSED;
}

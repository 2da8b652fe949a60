/*
 * Two constants, MANAGE_LISTS and SELECT_FOR_STUDY, with no fields or behaviour.
 */
package app.lists.model;

public enum ListMode {
    MANAGE_LISTS,
    SELECT_FOR_STUDY
}

/*
 * Contract for any item that can report a boxed Long identifier.
 */
package model;

public interface IdentifiedItem {
    Long getId();
}

package app.components;

import java.util.Set;

/**
 * What a component factory is given to build its component: the single instance of a type, or
 * every instance registered into the set of a type.
 */
public interface ComponentContainer {

    Object get(Class type);

    Set getSet(Class type);
}

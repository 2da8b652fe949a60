package app.components;

/**
 * Builds a component from the instances that the container holds.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}

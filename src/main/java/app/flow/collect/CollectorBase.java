package app.flow.collect;

/**
 * Adds no members; everything comes from AbstractCollector.
 */
public abstract class CollectorBase extends AbstractCollector {
}

package app.flow.collect;

/**
 * Adds no members; everything comes from CollectorSupport.
 */
public abstract class CollectorBase extends CollectorSupport {
}

package app.listeners;

/**
 * Listener registered with a ModelListenerRegistry for one model class: it receives each event of
 * that class.
 */
public interface ModelListener {
    void handle(Object event);
}

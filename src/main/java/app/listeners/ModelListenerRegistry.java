/*
 * Declares registration of a ModelListener for a model class, with or without a supplied Executor.
 */
package app.listeners;

import java.util.concurrent.Executor;

public interface ModelListenerRegistry {
    void addListenerWithExecutor(Class modelClass, Executor executor, ModelListener listener);
    void addListener(Class modelClass, ModelListener listener);
}

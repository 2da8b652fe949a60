/*
 * Produces component definitions that each add one LibraryEntry to a set in the component
 * container. of wraps a fixed key and value. provider defers the value until the container builds
 * the component: it then passes the container's Context through a Transformer.
 */
package app.platform;

import android.content.Context;

import app.components.ComponentContainer;
import app.components.ComponentDefinition;
import app.components.Dependency;

/**
 * Builds components that register {@link LibraryEntry} instances.
 */
public abstract class LocaleKeys {

    public interface Transformer {
        String apply(Object context);
    }

    public static ComponentDefinition of(String key, String value) {
        return ComponentDefinition.intoSet(
                LibraryEntry.create(key, value), LibraryEntry.class);
    }

    /**
     * Declares Context as a required dependency so the container can supply it when the factory
     * calls resolve.
     */
    public static ComponentDefinition provider(String key,
                                               Transformer transformer) {
        return ComponentDefinition.intoSetBuilder(LibraryEntry.class)
                .add(Dependency.required(Context.class))
                .factory(container -> resolve(key, transformer, container))
                .build();
    }

    public static LibraryEntry resolve(String key,
                                       Transformer transformer,
                                       ComponentContainer container) {
        // The cast relies on the container returning the Context instance registered for that
        // class.
        Context context = (Context) container.get(Context.class);
        return LibraryEntry.create(key, transformer.apply(context));
    }
}

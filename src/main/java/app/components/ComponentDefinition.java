package app.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How to build one component: the type it is provided as, what it needs from the container and
 * the factory that makes it. A set component is added to the set of its type rather than being
 * the only instance of it.
 */
public final class ComponentDefinition {

    public final Class providedType;
    public final List<Dependency> dependencies;
    public final ComponentFactory factory;
    public final boolean intoSet;

    private ComponentDefinition(Class providedType, List<Dependency> dependencies, ComponentFactory factory, boolean intoSet) {
        this.providedType = providedType;
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
        this.intoSet = intoSet;
    }

    public static Builder builder(Class providedType) {
        return new Builder(providedType, false);
    }

    public static Builder intoSetBuilder(Class providedType) {
        return new Builder(providedType, true);
    }

    /**
     * A set component that is the given value itself.
     */
    public static ComponentDefinition intoSet(final Object value, Class providedType) {
        return intoSetBuilder(providedType).factory(new ComponentFactory() {
            @Override
            public Object create(ComponentContainer container) {
                return value;
            }
        }).build();
    }

    public static final class Builder {

        private final Class providedType;
        private final boolean intoSet;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory factory;

        Builder(Class providedType, boolean intoSet) {
            this.providedType = providedType;
            this.intoSet = intoSet;
        }

        public Builder add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder factory(ComponentFactory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Fails when no factory was given.
         */
        public ComponentDefinition build() {
            if (factory == null) {
                throw new IllegalStateException("Missing component factory for " + providedType);
            }
            return new ComponentDefinition(providedType, dependencies, factory, intoSet);
        }
    }
}

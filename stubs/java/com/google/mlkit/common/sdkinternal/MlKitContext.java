// Stand-in for ML Kit's MlKitContext (com.google.mlkit:common), which no registry here serves.
// The process-wide holder of ML Kit's components: initialize builds them from the given registrars,
// get looks one up.
package com.google.mlkit.common.sdkinternal;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import java.util.List;

public class MlKitContext {

    private static final Object lock = new Object();
    private static MlKitContext instance;

    private ComponentRuntime componentRuntime;

    public static MlKitContext getInstance() {
        synchronized (lock) {
            Preconditions.checkState(instance != null, "MlKitContext has not been initialized");
            return instance;
        }
    }

    public static MlKitContext initialize(Context context, List<ComponentRegistrar> registrars) {
        synchronized (lock) {
            Preconditions.checkState(instance == null, "MlKitContext is already initialized");
            Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            MlKitContext mlKitContext = new MlKitContext();
            mlKitContext.componentRuntime = new ComponentRuntime(TaskExecutors.MAIN_THREAD, registrars,
                    Component.of(applicationContext, Context.class), Component.of(mlKitContext, MlKitContext.class));
            mlKitContext.componentRuntime.initializeEagerComponents(true);
            instance = mlKitContext;
            return mlKitContext;
        }
    }

    public Context getApplicationContext() {
        Preconditions.checkState(instance == this, "MlKitContext has been deleted");
        return componentRuntime.get(Context.class);
    }

    public <T> T get(Class<T> type) {
        Preconditions.checkState(instance == this, "MlKitContext has been deleted");
        return componentRuntime.get(type);
    }
}

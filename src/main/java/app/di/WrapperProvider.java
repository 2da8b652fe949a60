package app.di;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class WrapperProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Passes the container.getProvider result uncast, unlike the providers here that use container.get.
    return new com.google.mlkit.common.sdkinternal.ExecutorSelector(container.getProvider(MlKitThreadPool.class));
  }
}

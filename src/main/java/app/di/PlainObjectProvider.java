package app.di;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class PlainObjectProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Ignores the container and returns a new MlKitThreadPool on every call.
    return new MlKitThreadPool();
  }
}

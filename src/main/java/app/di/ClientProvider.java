package app.di;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class ClientProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Builds a new instance on every call; a container result that is not an MlKitContext fails the cast.
    return new app.models.ModelFileHelper(container.get(MlKitContext.class));
  }
}

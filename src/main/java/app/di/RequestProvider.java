package app.di;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class RequestProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Same dependency as ClientProvider but wrapped in zzg, with a new one built on each call.
    return new com.google.mlkit.common.internal.model.zzg(container.get(MlKitContext.class));
  }
}

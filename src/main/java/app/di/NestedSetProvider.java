package app.di;

public final class NestedSetProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Pairs the CustomRemoteModel class with the uncast container.getProvider result for zzg.
    return new app.model.remote.RemoteModelManager.Registration(com.google.mlkit.common.model.CustomRemoteModel.class, container.getProvider(com.google.mlkit.common.internal.model.zzg.class));
  }
}

package app.di;

public final class ServiceProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // A new CloseGuard.Factory per call; a container result that is not a Cleaner fails the cast.
    return new com.google.mlkit.common.sdkinternal.CloseGuard.Factory(container.get(com.google.mlkit.common.sdkinternal.Cleaner.class));
  }
}

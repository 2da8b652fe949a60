package app.di;

public final class StaticProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Ignores the container and hands back whatever Cleaner.create() returns.
    return com.google.mlkit.common.sdkinternal.Cleaner.create();
  }
}

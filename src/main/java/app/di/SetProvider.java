package app.di;

import java.util.Set;

public final class SetProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Every registration from container.setOf goes to the constructor; nothing is filtered here.
    Set<app.model.remote.RemoteModelManager.Registration> registrations = container.setOf(app.model.remote.RemoteModelManager.Registration.class);
    return new app.model.remote.RemoteModelManager(registrations);
  }
}

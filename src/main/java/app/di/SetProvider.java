package app.di;

import java.util.Set;

public final class SetProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Every registration from container.d goes to the constructor; nothing is filtered here.
    Set<rb.d_2.a_2> registrations = container.d(rb.d_2.a_2.class);
    return new rb.d_2(registrations);
  }
}

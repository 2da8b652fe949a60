package app.di;

import sb.j_2;

public final class WrapperProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Passes the container.c result uncast, unlike the providers here that use container.a.
    return new sb.d_2(container.c(j_2.class));
  }
}

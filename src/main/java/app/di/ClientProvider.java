package app.di;

import sb.i_2;

public final class ClientProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Builds a new instance on every call; a container result that is not an i_2 fails the cast.
    return new tb.b_2((i_2) container.a(i_2.class));
  }
}

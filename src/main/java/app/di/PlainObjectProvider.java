package app.di;

import sb.j_2;

public final class PlainObjectProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Ignores the container and returns a new j_2 on every call.
    return new j_2();
  }
}

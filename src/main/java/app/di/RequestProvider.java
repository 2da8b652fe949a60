package app.di;

import sb.i_2;

public final class RequestProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Same dependency as ClientProvider but wrapped in qb.e_2, with a new one built on each call.
    return new qb.e_2((i_2) container.a(i_2.class));
  }
}

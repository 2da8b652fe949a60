package app.di;

public final class NestedSetProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Pairs the rb.a_2 class with the uncast container.c result for qb.e_2.
    return new rb.d_2.a_2(rb.a_2.class, container.c(qb.e_2.class));
  }
}

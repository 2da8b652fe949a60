package app.di;

public final class ServiceProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // A new sb.b_2 per call; a container result that is not an sb.a_2 fails the cast.
    return new sb.b_2((sb.a_2) container.a(sb.a_2.class));
  }
}

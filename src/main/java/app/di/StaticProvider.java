package app.di;

public final class StaticProvider implements y9.h_2 {
  @Override
  public final Object a(y9.e_2 container) {
    // Ignores the container and hands back whatever sb.a_2.a() returns.
    return sb.a_2.a();
  }
}

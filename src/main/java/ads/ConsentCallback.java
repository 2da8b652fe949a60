package ads;

/**
 * May run synchronously on the caller's thread or later on the main thread, depending on which
 * path settles consent.
 */
public interface ConsentCallback {
  /** Called once ads may be requested. */
  void onSuccess();

  /** Called with a reason when consent is missing or the consent flow failed. */
  void onFailure(String errorMessage);
}

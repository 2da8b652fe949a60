/*
 * Callback pair reporting whether an ad flow succeeded or failed.
 */
package ads;

public interface AdOutcomeListener {
  void onSuccess();

  void onFailure();
}

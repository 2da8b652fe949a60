/*
 * Immutable result of an ad eligibility check: whether ads are allowed and, when denied, a reason
 * code.
 */
package ads;

public class AdDecision {

  public final boolean allowed;
  public final String reason;

  public AdDecision(boolean allowed, String reason) {
    this.allowed = allowed;
    // A null reason becomes empty, so getReason never returns null.
    this.reason = reason == null ? "" : reason;
  }

  public static AdDecision allow() {
    return new AdDecision(true, "");
  }

  public static AdDecision deny(String reason) {
    return new AdDecision(false, reason);
  }

  public boolean isAllowed() {
    return allowed;
  }

  public String getReason() {
    return reason;
  }
}

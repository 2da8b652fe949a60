package app.model.remote;

import com.google.android.gms.common.internal.Objects;

/** Conditions to apply when downloading a remote model. */
public class DownloadConditions {

  public final boolean wifiRequired;
  public final boolean chargingRequired;

  /**
   * The marker argument is never read; only the two flags are stored.
   */
  public DownloadConditions(boolean wifiRequired, boolean chargingRequired, com.google.mlkit.common.model.zzb marker) {
    this.wifiRequired = wifiRequired;
    this.chargingRequired = chargingRequired;
  }
  /** Whether the remote model can be downloaded only when connected to wifi network. */
  public boolean isWifiRequired() {
    return wifiRequired;
  }
  /** Whether the device should be charging when downloading the remote model. */
  public boolean isChargingRequired() {
    return chargingRequired;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (otherObject == this) {
      return true;
    }
    if (!(otherObject instanceof DownloadConditions)) {
      return false;
    }
    DownloadConditions other = (DownloadConditions) otherObject;
    // Both flags are compared, matching hashCode, so equal conditions hash alike.
    return wifiRequired == other.wifiRequired & chargingRequired == other.chargingRequired;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(wifiRequired, chargingRequired);
  }

  /** A builder for {@link DownloadConditions}. */
  public static class Builder {

    /**
     * Both conditions default to false, so build() with no other calls requires neither.
     */
    public boolean wifiRequired = false;
    public boolean chargingRequired = false;

    /** Builds the configured {@link DownloadConditions}. */
    public DownloadConditions build() {
      return new DownloadConditions(wifiRequired, chargingRequired, null);
    }

    /** Specifies that the device should be charging. */
    public Builder requireCharging() {
      // Returns this so calls can be chained before build().
      this.chargingRequired = true;
      return this;
    }

  }

}

// Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common), which no registry here serves.
// The conditions under which a model may be downloaded.
package com.google.mlkit.common.model;

/**
 * Only the Wi-Fi and charging conditions are kept here; ML Kit's builder also offers
 * requireDeviceIdle.
 */
public class DownloadConditions {

    private final boolean wifiRequired;
    private final boolean chargingRequired;

    private DownloadConditions(boolean wifiRequired, boolean chargingRequired) {
        this.wifiRequired = wifiRequired;
        this.chargingRequired = chargingRequired;
    }

    public boolean isWifiRequired() {
        return wifiRequired;
    }

    public boolean isChargingRequired() {
        return chargingRequired;
    }

    public static class Builder {
        private boolean wifiRequired;
        private boolean chargingRequired;

        public Builder requireWifi() {
            wifiRequired = true;
            return this;
        }

        public Builder requireCharging() {
            chargingRequired = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifiRequired, chargingRequired);
        }
    }
}

// Stand-in for Google Mobile Ads' InitializationStatus, which no registry here serves.
// No mediation adapters exist here, so there is no adapter state to report.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

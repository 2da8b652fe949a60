// Stand-in for ML Kit's com.google.mlkit.common.model.zzb (com.google.mlkit:common), which no
// registry here serves: the marker type of DownloadConditions' builder-only constructor.
package com.google.mlkit.common.model;

public final class zzb {
}

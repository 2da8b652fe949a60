// Stand-in for ML Kit's internal class zzmj (com.google.mlkit:vision-common), which no registry here serves.
// The logger of one library: zzc records an event, zza returns the events recorded so far.
package com.google.android.gms.internal.mlkit_vision_common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class zzmj {

    private final String libraryName;
    private final List<zzmt> events = new ArrayList<>();

    zzmj(String libraryName) {
        this.libraryName = libraryName;
    }

    public final String zzb() {
        return libraryName;
    }

    public final synchronized void zzc(zzmt event) {
        events.add(event);
    }

    public final synchronized List<zzmt> zza() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}

// Stand-in for ML Kit's internal class zzuc (com.google.mlkit:text-recognition), which no registry here serves.
// The logger of one library: zzd makes the event with the given maker and records it, zza returns
// the events recorded so far.
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class zzuc {

    private final String libraryName;
    private final List<zztr> events = new ArrayList<>();

    zzuc(String libraryName) {
        this.libraryName = libraryName;
    }

    public final String zzb() {
        return libraryName;
    }

    public final synchronized void zzd(zzub eventMaker) {
        events.add(eventMaker.zza());
    }

    public final synchronized List<zztr> zza() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}

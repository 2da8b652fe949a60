// Stand-in for ML Kit's com.google.mlkit.common.internal.model.zzg (com.google.mlkit:common), which
// no registry here serves: the manager of custom remote models, built from the MlKitContext it uses.
package com.google.mlkit.common.internal.model;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class zzg {

    private final MlKitContext mlKitContext;

    public zzg(MlKitContext mlKitContext) {
        this.mlKitContext = mlKitContext;
    }
}

// Stand-in for ML Kit's CloseGuard (com.google.mlkit:common), which no registry here serves.
// Only its Factory, which holds the Cleaner that guards are registered with.
package com.google.mlkit.common.sdkinternal;

public class CloseGuard {

    public static class Factory {

        private final Cleaner cleaner;

        public Factory(Cleaner cleaner) {
            this.cleaner = cleaner;
        }
    }
}

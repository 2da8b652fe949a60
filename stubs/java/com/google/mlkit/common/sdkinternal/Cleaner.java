// Stand-in for ML Kit's Cleaner (com.google.mlkit:common), which no registry here serves.
// Runs clean-up actions for objects that are no longer reachable; here it is only created.
package com.google.mlkit.common.sdkinternal;

public class Cleaner {

    public static Cleaner create() {
        return new Cleaner();
    }
}

// Stand-in for ML Kit's MLTaskInput (com.google.mlkit:common), which no registry here serves.
// Marks what an ML Kit task takes as its input.
package com.google.mlkit.common.sdkinternal;

public interface MLTaskInput {
}

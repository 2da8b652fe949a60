// Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition), which no registry here serves.
package com.google.mlkit.vision.text;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface TextRecognizer extends Closeable, OptionalModuleApi {

    Task<Text> process(InputImage image);

    @Override
    void close();
}

// Stand-in for OmRecorder's Recorder (com.kailashdabhi:om-recorder), which no registry here serves.
package omrecorder;

import java.io.IOException;

public interface Recorder {

    void startRecording();

    void stopRecording() throws IOException;

    interface OnSilenceListener {
        void onSilence(long silenceTime);
    }
}

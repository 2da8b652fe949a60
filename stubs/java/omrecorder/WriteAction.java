// Stand-in for OmRecorder's WriteAction (com.kailashdabhi:om-recorder), which no registry here serves.
// How a pulled chunk is written to the recording.
package omrecorder;

import java.io.IOException;
import java.io.OutputStream;

public interface WriteAction {

    void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException;

    class Default implements WriteAction {
        @Override
        public void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException {
            outputStream.write(audioChunk.toBytes());
        }
    }
}

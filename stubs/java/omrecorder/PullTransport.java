// Stand-in for OmRecorder's PullTransport (com.kailashdabhi:om-recorder), which no registry here
// serves. Pulls chunks from the source until stopped, hands each to the chunk listener on the main
// thread, writes it through the write action, and (Noise) reports silence lasting longer than the
// threshold.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {

    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Noise implements PullTransport {
        private static final int SILENCE_AMPLITUDE = 1500;

        private final PullableSource pullableSource;
        private final OnAudioChunkPulledListener onAudioChunkPulledListener;
        private final WriteAction writeAction;
        private final Recorder.OnSilenceListener silenceListener;
        private final long silenceTimeThreshold;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean pull;

        public Noise(PullableSource pullableSource, OnAudioChunkPulledListener onAudioChunkPulledListener,
                     WriteAction writeAction, Recorder.OnSilenceListener silenceListener, long silenceTimeThreshold) {
            this.pullableSource = pullableSource;
            this.onAudioChunkPulledListener = onAudioChunkPulledListener;
            this.writeAction = writeAction;
            this.silenceListener = silenceListener;
            this.silenceTimeThreshold = silenceTimeThreshold;
        }

        @Override
        public PullableSource pullableSource() {
            return pullableSource;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = pullableSource.preparedToBePulled();
            short[] buffer = new short[Math.max(pullableSource.pullSizeInBytes() / 2, 1)];
            long silenceStart = 0;
            pull = true;
            try {
                while (pull) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0) continue;
                    final AudioChunk chunk = new AudioChunk.Shorts(buffer.clone(), read);
                    if (onAudioChunkPulledListener != null) {
                        handler.post(() -> onAudioChunkPulledListener.onAudioChunkPulled(chunk));
                    }
                    if (chunk.maxAmplitude() < SILENCE_AMPLITUDE) {
                        long now = System.currentTimeMillis();
                        if (silenceStart == 0) silenceStart = now;
                        final long silenceTime = now - silenceStart;
                        if (silenceTime > silenceTimeThreshold && silenceListener != null) {
                            handler.post(() -> silenceListener.onSilence(silenceTime));
                        }
                    } else {
                        silenceStart = 0;
                    }
                    writeAction.execute(chunk, outputStream);
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            pull = false;
        }
    }
}

// Stand-in for OmRecorder's PullableSource (com.kailashdabhi:om-recorder), which no registry here
// serves. The microphone source: an AudioRecord built from the config, optionally with the
// platform's automatic gain control or noise suppressor attached to its session.
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {

    AudioRecordConfig config();

    int pullSizeInBytes();

    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;
        private AudioRecord audioRecord;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.pullSizeInBytes = AudioRecord.getMinBufferSize(config.frequency(), config.channelPositionMask(), config.audioEncoding());
        }

        @Override public AudioRecordConfig config() { return config; }
        @Override public int pullSizeInBytes() { return pullSizeInBytes; }

        @Override
        public AudioRecord preparedToBePulled() {
            audioRecord = new AudioRecord(config.audioSource(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), pullSizeInBytes);
            audioRecord.startRecording();
            return audioRecord;
        }
    }

    class AutomaticGainControl implements PullableSource {
        private final PullableSource source;

        public AutomaticGainControl(PullableSource source) {
            this.source = source;
        }

        @Override public AudioRecordConfig config() { return source.config(); }
        @Override public int pullSizeInBytes() { return source.pullSizeInBytes(); }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = source.preparedToBePulled();
            if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
                android.media.audiofx.AutomaticGainControl agc =
                        android.media.audiofx.AutomaticGainControl.create(audioRecord.getAudioSessionId());
                if (agc != null) agc.setEnabled(true);
            }
            return audioRecord;
        }
    }

    class NoiseSuppressor implements PullableSource {
        private final PullableSource source;

        public NoiseSuppressor(PullableSource source) {
            this.source = source;
        }

        @Override public AudioRecordConfig config() { return source.config(); }
        @Override public int pullSizeInBytes() { return source.pullSizeInBytes(); }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = source.preparedToBePulled();
            if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
                android.media.audiofx.NoiseSuppressor suppressor =
                        android.media.audiofx.NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (suppressor != null) suppressor.setEnabled(true);
            }
            return audioRecord;
        }
    }
}

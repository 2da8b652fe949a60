// Stand-in for OmRecorder (com.kailashdabhi:om-recorder), which no registry here serves.
// wav() records on a background thread into the file and, once stopped, writes the 44-byte
// WAV (RIFF, PCM) header in front of the samples.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(final PullTransport pullTransport, final File file) {
        return new Recorder() {
            private Thread thread;
            private volatile IOException failure;

            @Override
            public void startRecording() {
                thread = new Thread(() -> {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(new byte[44]);
                        pullTransport.start(out);
                    } catch (IOException e) {
                        failure = e;
                    }
                }, "OmRecorder");
                thread.start();
            }

            @Override
            public void stopRecording() throws IOException {
                pullTransport.stop();
                if (thread != null) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException(e);
                    }
                }
                if (failure != null) throw failure;
                writeWavHeader(file, pullTransport.pullableSource().config());
            }
        };
    }

    private static void writeWavHeader(File file, AudioRecordConfig config) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            long dataLength = wav.length() - 44;
            int channels = config.channelPositionMask() == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            int bitsPerSample = config.bitsPerSample();
            int byteRate = config.frequency() * channels * bitsPerSample / 8;
            byte[] header = new byte[44];
            putAscii(header, 0, "RIFF");
            putInt(header, 4, (int) (dataLength + 36));
            putAscii(header, 8, "WAVE");
            putAscii(header, 12, "fmt ");
            putInt(header, 16, 16);
            putShort(header, 20, 1);
            putShort(header, 22, channels);
            putInt(header, 24, config.frequency());
            putInt(header, 28, byteRate);
            putShort(header, 32, channels * bitsPerSample / 8);
            putShort(header, 34, bitsPerSample);
            putAscii(header, 36, "data");
            putInt(header, 40, (int) dataLength);
            wav.seek(0);
            wav.write(header);
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}

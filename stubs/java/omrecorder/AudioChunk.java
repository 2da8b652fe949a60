// Stand-in for OmRecorder's AudioChunk (com.kailashdabhi:om-recorder), which no registry here serves.
// One buffer of 16-bit PCM samples pulled from the microphone.
package omrecorder;

public interface AudioChunk {

    int maxAmplitude();

    byte[] toBytes();

    class Shorts implements AudioChunk {
        private final short[] shorts;
        private final int readCount;

        public Shorts(short[] shorts, int readCount) {
            this.shorts = shorts;
            this.readCount = readCount;
        }

        @Override
        public int maxAmplitude() {
            int max = 0;
            for (int i = 0; i < readCount; i++) {
                max = Math.max(max, Math.abs((int) shorts[i]));
            }
            return max;
        }

        /** Little-endian bytes, as a WAV file holds them. */
        @Override
        public byte[] toBytes() {
            byte[] bytes = new byte[readCount * 2];
            for (int i = 0; i < readCount; i++) {
                bytes[i * 2] = (byte) (shorts[i] & 0xff);
                bytes[i * 2 + 1] = (byte) ((shorts[i] >> 8) & 0xff);
            }
            return bytes;
        }
    }
}

/* Stand-in for OmRecorder (package omrecorder, obfuscated; not served): recording settings (AudioRecordConfig). */
package omrecorder;

public interface c {

    /** MediaRecorder.AudioSource value, e.g. 1 = MIC. */
    int audioSource();

    /** AudioFormat encoding, e.g. 2 = ENCODING_PCM_16BIT. */
    int audioEncoding();

    /** AudioFormat channel mask, e.g. 16 = CHANNEL_IN_MONO. */
    int channelMask();

    /** Sample rate in Hz. */
    int frequency();

    /** Plain settings: {@code new c.a(source, encoding, channelMask, frequency)}. */
    class a implements c {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelMask;
        private final int frequency;

        public a(int audioSource, int audioEncoding, int channelMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelMask = channelMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelMask() {
            return channelMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }
    }
}

/* Stand-in for OmRecorder (package omrecorder, obfuscated; not served): an audio source (AudioSource). */
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

public interface i {

    /** Creates the AudioRecord for the settings (not yet started). */
    AudioRecord createAudioRecord();

    /** Read buffer size in bytes. */
    int bufferSize();

    int frequency();

    int channels();

    int bitsPerSample();

    /** A source built from settings (AudioSource.Smart). */
    class c implements i {
        private final omrecorder.c config;

        public c(omrecorder.c config) {
            this.config = config;
        }

        @Override
        public AudioRecord createAudioRecord() {
            return new AudioRecord(config.audioSource(), config.frequency(), config.channelMask(),
                    config.audioEncoding(), bufferSize());
        }

        @Override
        public int bufferSize() {
            int size = AudioRecord.getMinBufferSize(config.frequency(), config.channelMask(),
                    config.audioEncoding());
            return size > 0 ? size : 4096;
        }

        @Override
        public int frequency() {
            return config.frequency();
        }

        @Override
        public int channels() {
            return config.channelMask() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }

        @Override
        public int bitsPerSample() {
            return config.audioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }
    }
}

/*
 * Stand-in for OmRecorder (package omrecorder, obfuscated; not served): pulls audio from a source
 * into a stream (PullTransport) and reports each chunk to a listener.
 */
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

public interface h {

    i source();

    /** Reads from the source and writes 16-bit little-endian PCM to {@code out} until stop(). Blocks. */
    void start(OutputStream out) throws IOException;

    void stop();

    /** Hears every chunk read, on the main thread (OnAudioChunkPulledListener). */
    interface d {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /** The plain transport (PullTransport.Default). */
    class b implements h {
        private final i source;
        private final d listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean stopped;

        public b(i source, d listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public i source() {
            return source;
        }

        @Override
        public void start(OutputStream out) throws IOException {
            AudioRecord record = source.createAudioRecord();
            short[] buffer = new short[Math.max(source.bufferSize() / 2, 256)];
            byte[] bytes = new byte[buffer.length * 2];
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("AudioRecord could not be initialised");
                }
                try {
                    record.startRecording();
                } catch (IllegalStateException e) {
                    throw new IOException("AudioRecord could not start", e);
                }
                while (!stopped) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IOException("AudioRecord.read failed: " + read);
                    }
                    for (int n = 0; n < read; n++) {
                        bytes[2 * n] = (byte) (buffer[n] & 0xff);
                        bytes[2 * n + 1] = (byte) ((buffer[n] >> 8) & 0xff);
                    }
                    out.write(bytes, 0, read * 2);
                    if (listener != null && read > 0) {
                        final AudioChunk chunk = new AudioChunk(copy(buffer, read), read);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAudioChunkPulled(chunk);
                            }
                        });
                    }
                }
            } finally {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }

        @Override
        public void stop() {
            stopped = true;
        }

        private static short[] copy(short[] buffer, int count) {
            short[] out = new short[count];
            System.arraycopy(buffer, 0, out, 0, count);
            return out;
        }
    }
}

/* Stand-in for OmRecorder (package omrecorder; not served): one block of recorded 16-bit PCM samples. */
package omrecorder;

public class AudioChunk {

    private final short[] samples;
    private final int count;

    public AudioChunk(short[] samples, int count) {
        this.samples = samples;
        this.count = count;
    }

    /** Largest absolute sample value in the chunk (max amplitude, 0..32768). */
    public int a() {
        int max = 0;
        for (int n = 0; n < count; n++) {
            int v = Math.abs((int) samples[n]);
            if (v > max) {
                max = v;
            }
        }
        return max;
    }
}

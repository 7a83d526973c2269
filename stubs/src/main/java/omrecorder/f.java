/*
 * Stand-in for OmRecorder (package omrecorder, obfuscated; not served): the recorder factory
 * (OmRecorder). f.b(transport, file) records into a WAV file: a 44-byte header, then the PCM data
 * written by a background thread; stopping fixes the sizes in the header.
 */
package omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class f {

    private f() {
    }

    /** A recorder that writes a WAV file (OmRecorder.wav). */
    public static k b(h transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements k {
        private final h transport;
        private final File file;
        private Thread thread;
        private volatile IOException failure;

        Wav(h transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void a() {
            if (thread != null) {
                return;
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        out.write(header(0, transport.source()));
                        transport.start(out);
                    } catch (IOException e) {
                        failure = e;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                if (failure == null) {
                                    failure = e;
                                }
                            }
                        }
                    }
                }
            }, "omrecorder-wav");
            thread.start();
        }

        @Override
        public void b() throws IOException {
            transport.stop();
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread = null;
            }
            if (failure != null) {
                throw failure;
            }
            long dataSize = Math.max(0, file.length() - 44);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.seek(0);
                raf.write(header(dataSize, transport.source()));
            } finally {
                raf.close();
            }
        }
    }

    /** The 44-byte RIFF/WAVE header for {@code dataSize} bytes of PCM. */
    static byte[] header(long dataSize, i source) {
        int channels = source.channels();
        int bits = source.bitsPerSample();
        int rate = source.frequency();
        int blockAlign = channels * bits / 8;
        int byteRate = rate * blockAlign;
        byte[] hd = new byte[44];
        putAscii(hd, 0, "RIFF");
        putInt(hd, 4, (int) (dataSize + 36));
        putAscii(hd, 8, "WAVE");
        putAscii(hd, 12, "fmt ");
        putInt(hd, 16, 16);
        putShort(hd, 20, 1);
        putShort(hd, 22, channels);
        putInt(hd, 24, rate);
        putInt(hd, 28, byteRate);
        putShort(hd, 32, blockAlign);
        putShort(hd, 34, bits);
        putAscii(hd, 36, "data");
        putInt(hd, 40, (int) dataSize);
        return hd;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int n = 0; n < s.length(); n++) {
            b[at + n] = (byte) s.charAt(n);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}

package com.norletia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the block structure of a GIF stream. isValid checks only the "GIF87a"/"GIF89a"
 * signature (InputView uses it to tell a GIF from a still picture); parse walks every block up to
 * the trailer and records each one as an Element. Neither method closes the stream.
 */
public class ElementParser {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_READ_ERROR = 2;

    private static final int INTRODUCER_EXTENSION = 0x21;
    private static final int INTRODUCER_IMAGE = 0x2C;
    private static final int INTRODUCER_TRAILER = 0x3B;

    /**
     * One block of the stream: where it starts, how many bytes it spans and what it is.
     */
    public static class Element {
        /** The header with the logical screen descriptor and any global colour table. */
        public static final int TYPE_HEADER = 0;
        /** An extension block; label tells which (0xF9 graphic control, 0xFF application ...). */
        public static final int TYPE_EXTENSION = 1;
        /** An image: its descriptor, any local colour table and the compressed data. */
        public static final int TYPE_IMAGE = 2;
        /** The trailer byte that ends the stream. */
        public static final int TYPE_TRAILER = 3;

        public final int type;
        public final int label;
        public final long offset;
        public final long length;

        Element(int type, int label, long offset, long length) {
            this.type = type;
            this.label = label;
            this.offset = offset;
            this.length = length;
        }
    }

    private final List<Element> elements = new ArrayList<Element>();
    private InputStream in;
    private long position;

    /** True when the stream starts with a GIF signature. Reads the first 6 bytes. */
    public boolean isValid(InputStream is) {
        if (is == null) {
            return false;
        }
        in = is;
        position = 0;
        try {
            return readSignature();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks the whole stream. Returns STATUS_OK when it ends with a trailer, STATUS_FORMAT_ERROR
     * when it is not a well-formed GIF (or ends early), and STATUS_READ_ERROR when reading fails.
     * The elements read so far are kept in every case.
     */
    public int parse(InputStream is) {
        elements.clear();
        if (is == null) {
            return STATUS_READ_ERROR;
        }
        in = is;
        position = 0;
        try {
            if (!readSignature()) {
                return STATUS_FORMAT_ERROR;
            }
            byte[] screen = new byte[7];
            readFully(screen);
            skipColorTable(screen[4]);
            elements.add(new Element(Element.TYPE_HEADER, 0, 0, position));

            while (true) {
                long start = position;
                int introducer = read();
                if (introducer == INTRODUCER_EXTENSION) {
                    int label = read();
                    skipSubBlocks();
                    elements.add(new Element(Element.TYPE_EXTENSION, label, start, position - start));
                } else if (introducer == INTRODUCER_IMAGE) {
                    byte[] descriptor = new byte[9];
                    readFully(descriptor);
                    skipColorTable(descriptor[8]);
                    read(); // LZW minimum code size
                    skipSubBlocks();
                    elements.add(new Element(Element.TYPE_IMAGE, 0, start, position - start));
                } else if (introducer == INTRODUCER_TRAILER) {
                    elements.add(new Element(Element.TYPE_TRAILER, 0, start, 1));
                    return STATUS_OK;
                } else {
                    return STATUS_FORMAT_ERROR;
                }
            }
        } catch (EndOfStreamException e) {
            return STATUS_FORMAT_ERROR;
        } catch (IOException e) {
            return STATUS_READ_ERROR;
        }
    }

    /** The blocks found by the last parse, in stream order. */
    public Element[] getElements() {
        return elements.toArray(new Element[elements.size()]);
    }

    private boolean readSignature() throws IOException {
        byte[] signature = new byte[6];
        try {
            readFully(signature);
        } catch (EndOfStreamException e) {
            return false;
        }
        String text = new String(signature, "US-ASCII");
        return "GIF87a".equals(text) || "GIF89a".equals(text);
    }

    /** Skips the colour table that the packed field announces (flag bit 7, size in bits 0-2). */
    private void skipColorTable(byte packed) throws IOException {
        if ((packed & 0x80) != 0) {
            skip(3L * (1 << ((packed & 0x07) + 1)));
        }
    }

    /** Skips data sub-blocks: each starts with its size byte; a size of 0 ends them. */
    private void skipSubBlocks() throws IOException {
        int size = read();
        while (size != 0) {
            skip(size);
            size = read();
        }
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EndOfStreamException();
        }
        position++;
        return b;
    }

    private void readFully(byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                throw new EndOfStreamException();
            }
            done += n;
        }
        position += done;
    }

    private void skip(long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped > 0) {
                position += skipped;
            } else {
                read();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static class EndOfStreamException extends IOException {
    }
}

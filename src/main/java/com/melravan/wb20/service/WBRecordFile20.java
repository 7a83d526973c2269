package com.melravan.wb20.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The wb20 record file: written by WBWritingFileService20 while recording and read back by
 * PlayerFragment2. All values are big-endian (DataOutputStream). The file starts with MAGIC and
 * VERSION, followed by events. Each event is its type byte, its time in milliseconds of recording
 * (audio time, pauses excluded) and its values:
 * <ul>
 * <li>SIZE: board width and height (floats, dip)</li>
 * <li>STYLE: pen color (int, ARGB; 0 is the eraser) and width (float, dip)</li>
 * <li>POINT: state (byte: 0 down, 1 move, -1 up), x and y (floats, dip from the board's top
 * left)</li>
 * <li>PAGE: from and to (ints)</li>
 * <li>CLEAR: no values</li>
 * <li>IMAGE: x, y, width and height of the question image (floats, dip from the top left)</li>
 * <li>END: last page (int); its time is the duration</li>
 * </ul>
 * A file without END (still being written, or cut off) reads up to its last whole event.
 */
public final class WBRecordFile20 {
    public static final int MAGIC = 0x57423230;
    public static final int VERSION = 1;

    public static final int SIZE = 1;
    public static final int STYLE = 2;
    public static final int POINT = 3;
    public static final int PAGE = 4;
    public static final int CLEAR = 5;
    public static final int IMAGE = 6;
    public static final int END = 7;

    private WBRecordFile20() {
    }

    /**
     * One event. Which fields hold values depends on type: SIZE w/h, STYLE color/width,
     * POINT state/x/y, PAGE from/to, IMAGE x/y/w/h, END to (last page).
     */
    public static final class Event {
        public int type;
        public int time;
        public int state;
        public int color;
        public int from;
        public int to;
        public float x;
        public float y;
        public float w;
        public float h;
        public float width;
    }

    /** What a record file holds. */
    public static final class Record {
        public int version;
        public float fileWidth;
        public float fileHeight;
        public int maxPage = 1;
        public long duration;
        public final List<Event> events = new ArrayList<Event>();
    }

    /** Appends events to a record file; every method throws nothing, a failed write is dropped. */
    public static final class Writer {
        private final DataOutputStream out;

        public Writer(File file) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
        }

        private void head(int type, int time) throws IOException {
            out.writeByte(type);
            out.writeInt(time);
        }

        public synchronized void size(int time, float width, float height) {
            try {
                head(SIZE, time);
                out.writeFloat(width);
                out.writeFloat(height);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void style(int time, int color, float width) {
            try {
                head(STYLE, time);
                out.writeInt(color);
                out.writeFloat(width);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void point(int time, int state, float x, float y) {
            try {
                head(POINT, time);
                out.writeByte(state);
                out.writeFloat(x);
                out.writeFloat(y);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void page(int time, int from, int to) {
            try {
                head(PAGE, time);
                out.writeInt(from);
                out.writeInt(to);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void clear(int time) {
            try {
                head(CLEAR, time);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void image(int time, float x, float y, float w, float h) {
            try {
                head(IMAGE, time);
                out.writeFloat(x);
                out.writeFloat(y);
                out.writeFloat(w);
                out.writeFloat(h);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public synchronized void flush() {
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /** Writes END and closes the file. */
        public synchronized void finish(int duration, int maxPage) {
            try {
                head(END, duration);
                out.writeInt(maxPage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a record file. Throws IOException when the file cannot be opened or does not start
     * with MAGIC.
     */
    public static Record read(File file) throws IOException {
        Record record = new Record();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != MAGIC) {
                throw new IOException("not a wb20 record file: " + file);
            }
            record.version = in.readInt();
            boolean ended = false;
            int maxPage = 1;
            while (!ended) {
                int type;
                try {
                    type = in.readByte();
                } catch (EOFException e) {
                    break;
                }
                Event event = new Event();
                event.type = type;
                try {
                    event.time = in.readInt();
                    switch (type) {
                        case SIZE:
                            event.w = in.readFloat();
                            event.h = in.readFloat();
                            if (record.fileWidth == 0) {
                                record.fileWidth = event.w;
                                record.fileHeight = event.h;
                            }
                            break;
                        case STYLE:
                            event.color = in.readInt();
                            event.width = in.readFloat();
                            break;
                        case POINT:
                            event.state = in.readByte();
                            event.x = in.readFloat();
                            event.y = in.readFloat();
                            break;
                        case PAGE:
                            event.from = in.readInt();
                            event.to = in.readInt();
                            maxPage = Math.max(maxPage, event.to);
                            break;
                        case CLEAR:
                            break;
                        case IMAGE:
                            event.x = in.readFloat();
                            event.y = in.readFloat();
                            event.w = in.readFloat();
                            event.h = in.readFloat();
                            break;
                        case END:
                            event.to = in.readInt();
                            record.duration = event.time;
                            maxPage = Math.max(maxPage, event.to);
                            ended = true;
                            break;
                        default:
                            throw new IOException("unknown event type " + type + " in " + file);
                    }
                } catch (EOFException e) {
                    // A half-written last event is dropped.
                    break;
                }
                if (type != END && type != SIZE) {
                    record.events.add(event);
                    record.duration = Math.max(record.duration, event.time);
                }
            }
            record.maxPage = maxPage;
        } finally {
            in.close();
        }
        return record;
    }
}

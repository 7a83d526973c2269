/*
 * Static helpers that write and read fixed-width big-endian fields in byte arrays: 8-byte longs,
 * 4-byte ints, 2-byte shorts and 36-byte space-padded strings. Each write builds the field in a
 * temporary ByteBuffer and copies it into the destination at the given offset, so the caller
 * chooses the offsets and must size the array. Each read wraps the array at an offset and decodes
 * the same width. The remaining methods reinterpret an int's four bytes between big, little and
 * native order.
 */
package com.norletia.im.core.im;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class BytePacketUtil {

    private static final String TAG = "ABCBytePacket";

    /****************************
     * 编码
     *******************************/

    public static void writeLong(long data, byte[] des, int index) {
        // Fills des[index] through des[index+7]; System.arraycopy throws IndexOutOfBoundsException
        // if fewer than 8 bytes remain after index.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(data);
        byte[] bytes = buffer.array();
        //注意长度不要超
        System.arraycopy(bytes, 0, des, index, bytes.length);
    }

    public static void writeString(String data, byte[] des, int index) {
        // The string field is always exactly 36 bytes: "abc" becomes its 3 encoded bytes followed
        // by 33 space bytes (0x20), which readString trims off again.
        ByteBuffer buffer = ByteBuffer.allocate(36);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        // Encoded with the platform default charset and padded with space bytes, so text whose
        // encoding exceeds 36 bytes throws BufferOverflowException here.
        buffer.put(data.getBytes());
        while (buffer.hasRemaining()) {
            buffer.put((byte) ' ');
        }
        byte[] bytes = buffer.array();
        //注意长度不要超
        System.arraycopy(bytes, 0, des, index, bytes.length);
    }

    /**
     * Pads by character count, not encoded bytes, to a length of 36: "abc" gets 33 trailing
     * spaces. Strings of 36 or more characters are returned unchanged, not truncated.
     */
    public static String padString(String str) {

        if (str.length() < 36) {
            StringBuffer result = new StringBuffer(str);
            for (int i = 0; i < (36 - str.length()) && result.length() < 36; i++) {
                result.append(" ");
            }
            str = result.toString();
        }

        return str;
    }

    public static void writeInt(int data, byte[] des, int index) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(data);
        byte[] bytes = buffer.array();
        //注意长度不要超
        System.arraycopy(bytes, 0, des, index, bytes.length);
    }

    public static void writeShort(short data, byte[] des, int index) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(data);
        byte[] bytes = buffer.array();
        //注意长度不要超
        System.arraycopy(bytes, 0, des, index, bytes.length);
    }

    /***************************
     * 解码
     *******************************/

    public static long readLong(byte[] des, int index) {
        // wrap sets the position to index and the limit to index+8, so getLong reads exactly that
        // slice; it throws IndexOutOfBoundsException if the array is too short for the field.
        ByteBuffer buffer = ByteBuffer.wrap(des, index, 8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getLong();
    }

    public static String readString(byte[] des, int index) {
        ByteBuffer buffer = ByteBuffer.wrap(des, index, 36);
        // trim removes the space padding added by writeString, but also any leading or trailing
        // whitespace that was part of the original text.
        return decodeUtf8(buffer).trim();
    }

    /**
     * Decodes from the buffer's position to its limit. A decoder made by newDecoder reports
     * malformed input as an error, so invalid UTF-8 is caught here and "" is returned instead of a
     * partial string.
     */
    public static String decodeUtf8(ByteBuffer bb) {
        String string = "";
        try {
            CharBuffer charBuffer =   Charset.forName("UTF-8").newDecoder().decode(bb);
            string = charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    public static int readInt(byte[] des, int index) {
        ByteBuffer buffer = ByteBuffer.wrap(des, index, 4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt();
    }

    public static short readShort(byte[] des, int index) {
        ByteBuffer buffer = ByteBuffer.wrap(des, index, 2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getShort();
    }

    /**
     * Same result as readInt(des, 0): the first four bytes read as a big-endian int.
     */
    public static int readLeadingInt(byte[] des) {
        ByteBuffer buffer = ByteBuffer.wrap(des, 0, 4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt();
    }

    public static void writeBytes(byte[] data, byte[] des, int index) {
        // Byte order has no effect on single bytes, so data is copied unchanged into des from
        // index; the whole of data must fit.
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(data);
        byte[] bytes = buffer.array();
        System.arraycopy(bytes, 0, des, index, bytes.length);
    }

    /**
     * int to byte[] 高字节在前 大端
     */
    public static byte[] intToBytes(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // 默认是大端
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    /**
     * little endian to big endian
     */
    public static int littleToBigInt(int value) {
        // Writing the int little-endian and reading the same bytes big-endian reverses the byte
        // order, so 0x01020304 returns 0x04030201. bigToLittleInt below gives the same result.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.BIG_ENDIAN);
        return buffer2.getInt();
    }

    /**
     * big endian to little endian
     */
    public static int bigToLittleInt(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        return buffer2.getInt();
    }

    /**
     * little endian to native endian
     */
    public static int littleToNativeInt(int value) {
        // On a little-endian platform the value is returned unchanged; on a big-endian platform
        // its bytes are reversed. The other native conversions follow the same rule.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.nativeOrder());
        return buffer2.getInt();
    }

    /**
     * native endian to little endian
     */
    public static int nativeToLittleInt(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.nativeOrder());

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        return buffer2.getInt();
    }

    /**
     * native endian to big endian
     */
    public static int nativeToBigInt(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.nativeOrder());

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.BIG_ENDIAN);
        return buffer2.getInt();
    }

    /**
     * big endian to native endian
     */
    public static int bigToNativeInt(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);

        buffer.putInt(value);

        ByteBuffer buffer2 = ByteBuffer.wrap(buffer.array(), 0, 4);
        buffer2.order(ByteOrder.nativeOrder());
        return buffer2.getInt();
    }
}

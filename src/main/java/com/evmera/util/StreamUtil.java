/*
 * Stream helpers built on one 8 KB copy loop. copyStream either drains the input or stops after a
 * given byte count, and the read, copy and quiet-copy helpers all call it. The quiet close and
 * flush helpers print IOExceptions instead of throwing them, and the flush helpers always close
 * their target afterwards.
 */
package com.evmera.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Scanner;

public class StreamUtil {
    public static final int BUFFER_SIZE = 8 * 1024;

    public static final String readString(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Reads line by line and joins the lines with no separator, so "x\ny" becomes "xy".
        Scanner scanner = new Scanner(is);
        while(scanner.hasNextLine()){
            builder.append(scanner.nextLine());
        }
        String content = builder.toString();
        return content;
    }
    public static byte[] readAllBytes(InputStream in) throws IOException {
        return readBytes(in, -1);
    }

    public static byte[] readBytes(InputStream in, int expectedLen) throws IOException {
        // expectedLen of -1 reads everything and starts with BUFFER_SIZE capacity. Any other value
        // sets both the capacity and the byte limit. A negative value other than -1 makes the
        // ByteArrayOutputStream constructor throw.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(expectedLen == -1 ? BUFFER_SIZE : expectedLen);
        copyStream(in, baos, expectedLen);
        return baos.toByteArray();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copyStream(in, out, -1);
    }
    /**
     * Closes in and out whether or not the copy succeeds. Returns false if an IOException
     * interrupts it.
     */
    public static boolean copyQuietly(InputStream in, OutputStream out) {
        try {
            copyStream(in, out, -1);
        } catch (IOException e) {
            return false;
        }
        finally{
            closeQuietly(in);
            closeQuietly(out);
        }
        return true;
    }
    public static void copyStream(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        int len = 0;
        if (count < 0) {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        else {
            while ((len = in.read(buffer)) != -1) {
                // Example: with count 9000 and full 8192-byte reads, the first pass writes 8192
                // and leaves 808, and the second writes 808 and stops. Unwritten bytes of that
                // read are dropped. A count of 0 still reads once.
                if (count <= len) {
                    out.write(buffer, 0, (int) count);
                    break;
                }
                else {
                    out.write(buffer, 0, len);
                    count -= len;
                }
            }
        }
        // Flushes in every path that returns normally, including after the counted break.
        out.flush();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void flushQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            closeQuietly(out);
        }
    }

    /**
     * writer is closed even when its flush throws.
     */
    public static void flushWriterQuietly(Writer writer) {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            closeQuietly(writer);
        }
    }
}

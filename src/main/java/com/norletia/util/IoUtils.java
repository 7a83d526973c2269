package com.norletia.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for FileUtils2. copy only copies; copyStream copies and then closes both
 * streams, because its callers hand over streams they don't close themselves.
 */
public class IoUtils {

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        output.flush();
    }

    public static void copyStream(InputStream input, OutputStream output) {
        try {
            copy(input, output);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

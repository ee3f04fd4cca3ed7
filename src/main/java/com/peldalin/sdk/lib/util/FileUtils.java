/*
 * Groups file, stream and text helpers. Three of them pass straight through to DeviceInfo, and the
 * two stream helpers share a private copy loop.
 */
package com.peldalin.sdk.lib.util;

import com.talratro.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static String readFile(File file) {
        return DeviceInfo.readFileToString(file);
    }

    public static String getLanguage() {
        return DeviceInfo.getLocaleName();
    }

    public static String md5(String text) {
        return DeviceInfo.md5(text);
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the stream but leaves in open for the caller to close.
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Writes the whole stream to the file at path and closes the stream.
     */
    public static void writeStreamToFile(InputStream in, String path) throws IOException {
        // The file is opened before the try, so if opening throws, in is not closed here and the
        // caller still owns it.
        OutputStream out = new FileOutputStream(path);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte blocks. A read that returns 0 just loops again; only -1 ends the
        // copy.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}

/*
 * Drains a stream into a byte array.
 */
package com.mirivia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end and closes it. Read errors are thrown as IOException.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the count bytes each read returned are written, since a read may fill just part of
        // the 4096-byte buffer.
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The finally closes the stream even when a read throws.
            in.close();
        }
        return out.toByteArray();
    }
}

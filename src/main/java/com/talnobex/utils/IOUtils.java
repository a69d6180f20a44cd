package com.talnobex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    private final static int BUFSIZE = 8192;

    /**
     * Read all bytes from the input stream into a byte array
     * @param in the input stream
     * @param bufSize the size of the buffer
     * @return the bytes read
     * @throws IOException if reading from the stream fails
     */
    public static byte[] inputStreamToByteArray(InputStream in, int bufSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[bufSize];

        int n;

        // n can be less than bufSize, so only the first n bytes of each read are written.
        while ((n = in.read(buf, 0, bufSize)) != -1)
            out.write(buf, 0, n);

        return out.toByteArray();
    }

    public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
        return inputStreamToByteArray(in, BUFSIZE);
    }
}

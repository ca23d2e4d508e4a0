package com.quanoria.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fixed-size integers from a stream.
 */
public final class BinaryReader {

    private BinaryReader() {
    }

    /**
     * Reads 4 bytes as an int.
     * 
     * @param in
     * @param bigEndian
     *            byte order; false reads the least significant byte first
     * @return the value
     * @throws IOException
     *             also when the stream ends before 4 bytes
     */
    public static int readInt32(final InputStream in, final boolean bigEndian) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            final int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value = bigEndian ? (value << 8) | b : value | (b << (8 * i));
        }
        return value;
    }
}

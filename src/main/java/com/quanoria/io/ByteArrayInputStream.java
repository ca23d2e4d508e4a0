package com.quanoria.io;

/**
 * Reads a byte array from the given offset to its end.
 */
public final class ByteArrayInputStream extends java.io.ByteArrayInputStream {

    public ByteArrayInputStream(final byte[] buf, final int offset) {
        super(buf, offset, buf.length - offset);
    }
}

package com.quanoria.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a fixed array from its start; writing past the end throws.
 */
public final class ByteArrayOutputStream extends OutputStream {

    private final byte[] buffer;

    private int written = 0;

    public ByteArrayOutputStream(final byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * @return the number of bytes written so far, which is also the next write position
     */
    public int getWritten() {
        return written;
    }

    @Override
    public void write(final int b) throws IOException {
        if (written >= buffer.length) {
            throw new IOException("Buffer is full");
        }
        buffer[written++] = (byte) b;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (written + len > buffer.length) {
            throw new IOException("Buffer is full");
        }
        System.arraycopy(b, off, buffer, written, len);
        written += len;
    }
}

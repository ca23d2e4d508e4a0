/*
 * Wraps an output stream and, when a transform is set, sends each written byte through it on the
 * way out. Flush and close go to the wrapped stream. Array writes are transformed into a private
 * 1024-byte buffer, so the caller's array is left as it was.
 */
package com.quanoria.io;

import com.quanoria.transform.ByteTransform;

import java.io.IOException;
import java.io.OutputStream;

/**
 * TransformOutputStream passes the written bytes through an optional
 * transform before they go to the underlying output stream.
 */
public final class TransformOutputStream extends OutputStream {

    private final OutputStream out;

    private ByteTransform filter = null;

    /**
     * Scratch space reused by every array write; a larger write is split into pieces of this size.
     */
    private byte[] buffer = new byte[1024];

    public TransformOutputStream(OutputStream out, ByteTransform filter) {
        this.out = out;
        this.filter = filter;
    }

    public void setFilter(ByteTransform filter) {
        this.filter = filter;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // The int is cast to a byte, so only its low 8 bits are transformed, and the result is
        // masked back to 0..255.
        out.write(filter != null ? filter.transformByte((byte) b) & 0xff : b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (filter == null) {
            out.write(b, off, len);
        } else {
            int noToBeRead = 0;

            // For example, len 2500 is written as pieces of 1024, 1024 and 452, with off moving
            // forward each time.
            do {
                noToBeRead = Math.min(buffer.length, len);

                filter.transformBytes(b, off, buffer, 0, noToBeRead);

                out.write(buffer, 0, noToBeRead);

                off += noToBeRead;

                len -= noToBeRead;
            } while (len > 0);
        }
    }

}

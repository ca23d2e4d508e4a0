/*
 * Caps how many bytes can be read through a wrapped stream: both read methods return -1 once the
 * count reaches zero, and each byte actually delivered lowers it.
 */
package com.quanoria.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets at most limit bytes be read from the underlying stream; after them it reports the end.
 */
public final class LimitedInputStream extends InputStream {

    private final InputStream in;

    private int remaining;

    public LimitedInputStream(final InputStream in, final int limit) {
        this.in = in;
        this.remaining = limit;
    }

    @Override
    public int available() throws IOException {
        return Math.min(in.available(), remaining);
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        final int b = in.read();
        if (b >= 0) {
            --remaining;
        }
        return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // Asking for at most the remaining count keeps one call from crossing the limit; with
        // remaining 5 and len 100 it asks for 5, and the next read returns -1.
        final int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}

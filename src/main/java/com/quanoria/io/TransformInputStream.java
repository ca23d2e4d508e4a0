/*
 * Wraps an input stream and, when a transform is set, passes each byte read through it before
 * handing it back. Available, close and skip go straight to the wrapped stream. The transform can
 * be swapped at any time with setFilter. Skip also feeds the transform so its position stays in
 * step with the stream.
 */
package com.quanoria.io;

import com.quanoria.transform.ByteTransform;

import java.io.IOException;
import java.io.InputStream;

/**
 * TransformInputStream passes the bytes read from the underlying input
 * stream through an optional transform.
 */
public final class TransformInputStream extends InputStream {

    private final InputStream in;

    /**
     * Null means bytes pass through unchanged.
     */
    private ByteTransform filter = null;

    public TransformInputStream(InputStream in) {
        this.in = in;
    }

    public TransformInputStream(InputStream in, ByteTransform filter) {
        this.in = in;
        this.filter = filter;
    }

    public void setFilter(ByteTransform filter) {
        this.filter = filter;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        int b = in.read();

        // End of stream (-1) is returned as is, without touching the transform.
        if (b < 0) {
            return b;
        }

        // Masking with 0xff turns the transformed signed byte back into the 0..255 range read()
        // must return; for example, byte -1 becomes 255.
        return (filter != null ? filter.transformByte((byte) b) & 0xff : b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        final int noRead = in.read(b, off, len);

        if (filter != null) {
            // Transforms in place in the caller's array, over the bytes just read.
            filter.transformBytes(b, off, b, off, noRead);
        }

        return noRead;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips no more than available() reports, so a stream reporting 0 skips nothing even when
        // n is positive.
        long noToBeSkipped = Math.min(n, available());
        long noSkipped = 0;

        if (noToBeSkipped <= 0) {
            return 0;
        }

        final long actuallySkipped = in.skip(noToBeSkipped);

        // advance the transform state once for every skipped byte
        if (filter != null) {
            for (; noSkipped < actuallySkipped; noSkipped++) {
                // The transformed value is discarded; only the call matters.
                filter.transformByte((byte) 0);
            }
        }

        return actuallySkipped;
    }

}

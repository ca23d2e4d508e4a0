package com.quanoria.uv.transport;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Buffered output of a transport; data goes out on flush or when the buffer is full.
 */
public final class WriteBufferStream extends BufferedOutputStream {

    public WriteBufferStream(final OutputStream out) {
        super(out, 16 * 1024);
    }
}

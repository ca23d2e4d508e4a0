/*
 * Wraps a transport's input in a read buffer of 16 * 1024 = 16384 bytes.
 */
package com.quanoria.uv.transport;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input of a transport.
 */
public final class ReadBufferStream extends BufferedInputStream {

    public ReadBufferStream(final InputStream in) {
        super(in, 16 * 1024);
    }
}

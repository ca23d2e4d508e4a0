package com.quanoria.uv.internal.chunk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A piece of media data held in memory owned by a {@link ChunkHost}.
 */
public abstract class MediaChunk {

    /**
     * Owner of the memory that chunks refer to.
     */
    public interface ChunkHost {
    }

    protected final ChunkHost host;

    protected MediaChunk(final ChunkHost host) {
        this.host = host;
    }

    /**
     * @return size in bytes
     */
    public abstract int size();

    /**
     * Writes up to length bytes starting at offset.
     * 
     * @return number of bytes written
     */
    public abstract int writeTo(OutputStream out, int offset, int length) throws IOException;

    /**
     * @return stream over the bytes of the chunk
     */
    public abstract InputStream openStream() throws IOException;
}

package com.quanoria.uv.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One audio or video frame of a stream.
 */
public abstract class MediaData {

    /**
     * Time of the frame relative to the start of the stream, in milliseconds.
     */
    public final int rtime;

    /**
     * Timestamp of the frame as the server sent it, in milliseconds.
     */
    public final int timestamp;

    protected MediaData(final int rtime, final int timestamp) {
        this.rtime = rtime;
        this.timestamp = timestamp;
    }

    /**
     * @return size of the frame data in bytes
     */
    public abstract int size();

    /**
     * Writes length bytes of the frame data, starting at offset within it.
     */
    public abstract void write(OutputStream out, int offset, int length) throws IOException;
}

package com.quanoria.uv.buffer;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.IOException;

/**
 * This class copies media data into a shared buffer, starting over at the
 * beginning of the buffer when the data no longer fits.
 */
public final class MediaDataWriter {

    private byte[] buffer;

    private ByteArrayOutputStream writer = null;

    public MediaDataWriter(byte[] buffer) {
        this.buffer = buffer;
        // writeData needs a non-null buffer, because the writer exists only when a buffer is
        // given.
        this.writer = (buffer != null ? new ByteArrayOutputStream(buffer) : null);
    }

    public MediaData writeData(MediaData tag) throws IOException {
        final int dataSize = tag.size();
        final int writePos = writer.getWritten();

        // The check uses >=, so data that would exactly reach the end also starts over at offset
        // 0. Data held by tags returned earlier can then be overwritten.
        if (writePos + dataSize >= buffer.length) {
            // recycle buffer
            writer = new ByteArrayOutputStream(buffer);

            tag.write(writer, 0, dataSize);

            // The returned tag refers to the bytes just written in the shared buffer: offset 0
            // after a restart, otherwise writePos.
            tag = new MediaDataByteArray(tag.rtime, tag.timestamp, new ByteArray(buffer, 0, dataSize));
        } else {
            tag.write(writer, 0, dataSize);

            tag = new MediaDataByteArray(tag.rtime, tag.timestamp, new ByteArray(buffer, writePos,
                    dataSize));
        }

        return tag;
    }
}

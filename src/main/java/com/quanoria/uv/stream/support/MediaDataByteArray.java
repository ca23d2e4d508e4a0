/*
 * Presents a range of a ByteArray as a stream frame; size reports the range length and write sends
 * bytes from the backing array.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Frame whose data is a range of a byte array.
 */
public final class MediaDataByteArray extends MediaData {

    private final ByteArray data;

    public MediaDataByteArray(final int rtime, final int timestamp, final ByteArray data) {
        super(rtime, timestamp);
        this.data = data;
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public void write(final OutputStream out, final int offset, final int length) throws IOException {
        // Offsets count from the range start: offset 2 reads array index data.offset + 2.
        out.write(data.array, data.offset + offset, length);
    }
}

package com.quanoria.uv.internal.header;

/**
 * Key of an item in a {@link com.quanoria.uv.buffer.SlotPool}, such as the transaction id of a
 * call waiting for its reply.
 */
public final class StreamTag {

    public final int id;

    public StreamTag(final int id) {
        this.id = id;
    }
}

package com.quanoria.uv.buffer;

import com.quanoria.uv.internal.header.StreamTag;

/**
 * Item of a {@link SlotPool}: a value under its key.
 */
public final class PoolItem {

    public final StreamTag header;

    public final Object    value;

    public PoolItem(final StreamTag header, final Object value) {
        this.header = header;
        this.value = value;
    }
}

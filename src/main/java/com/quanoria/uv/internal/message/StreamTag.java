package com.quanoria.uv.internal.message;

/**
 * Data message of a stream, such as onMetaData: a name, a value and further values.
 */
public final class StreamTag {

    public final String   name;

    public final Object   data;

    /**
     * Values after data; may be null.
     */
    public final Object[] args;

    public StreamTag(final String name, final Object data, final Object[] args) {
        this.name = name;
        this.data = data;
        this.args = args;
    }
}

package com.quanoria.uv;

/**
 * Object encoding of a connection: the AMF version its commands and values are written in.
 */
public enum ObjectEncoding {
    AMF0(0), AMF3(3);

    /**
     * Value of the "objectEncoding" property of the connect command.
     */
    public final int value;

    ObjectEncoding(final int value) {
        this.value = value;
    }
}

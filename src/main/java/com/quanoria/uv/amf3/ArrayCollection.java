package com.quanoria.uv.amf3;

/**
 * Value written as a flex.messaging.io.ArrayCollection around the wrapped array.
 */
public final class ArrayCollection {

    public final Object array;

    public ArrayCollection(final Object array) {
        this.array = array;
    }
}

package com.quanoria.uv.amf3;

/**
 * Value written as a flex.messaging.io.ObjectProxy around the wrapped object.
 */
public final class ObjectProxy {

    public final Object object;

    public ObjectProxy(final Object object) {
        this.object = object;
    }
}

/*
 * A reference slot that keeps no objects: add, find and store return -1, so callers never resolve
 * or emit a reference, and get throws for any index.
 */
package com.quanoria.uv.amf.support;

/**
 * Keeps nothing, so nothing is ever written as a reference.
 */
public final class NullHandler extends ReferenceHandler {

    @Override
    public int add(final int index, final Object object) {
        return -1;
    }

    @Override
    public int find(final Object object) {
        return -1;
    }

    @Override
    public Object get(final int index) {
        throw new IndexOutOfBoundsException("References are disabled");
    }

    @Override
    public int store(final Object object) {
        return -1;
    }

    @Override
    public void clear() {
    }
}

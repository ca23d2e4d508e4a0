package com.quanoria.uv.amf.support;

/**
 * One slot of a {@link ReferenceTable}.
 */
public abstract class ReferenceHandler {

    /**
     * Puts the object at index, replacing the one there.
     * 
     * @return the index
     */
    public abstract int add(int index, Object object);

    /**
     * @return index of the object, or -1
     */
    public abstract int find(Object object);

    public abstract Object get(int index);

    /**
     * Appends the object.
     * 
     * @return its index
     */
    public abstract int store(Object object);

    public abstract void clear();
}

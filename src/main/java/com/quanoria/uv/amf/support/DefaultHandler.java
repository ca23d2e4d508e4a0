package com.quanoria.uv.amf.support;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects in the order stored and finds them by identity, so only the very same instance
 * becomes a reference.
 */
public class DefaultHandler extends ReferenceHandler {

    private final List<Object>         objects = new ArrayList<Object>();

    /**
     * Index of the first position of each object.
     */
    private final Map<Object, Integer> indices;

    public DefaultHandler() {
        this(new IdentityHashMap<Object, Integer>());
    }

    /**
     * @param indices
     *            empty map whose key matching decides what find() matches
     */
    protected DefaultHandler(final Map<Object, Integer> indices) {
        this.indices = indices;
    }

    @Override
    public int add(final int index, final Object object) {
        if (index == objects.size()) {
            objects.add(object);
        } else {
            objects.set(index, object);
        }
        if (!indices.containsKey(object)) {
            indices.put(object, index);
        }
        return index;
    }

    @Override
    public int find(final Object object) {
        final Integer index = indices.get(object);
        return index == null ? -1 : index;
    }

    @Override
    public Object get(final int index) {
        return objects.get(index);
    }

    @Override
    public int store(final Object object) {
        return add(objects.size(), object);
    }

    @Override
    public void clear() {
        objects.clear();
        indices.clear();
    }
}

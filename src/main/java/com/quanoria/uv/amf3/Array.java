package com.quanoria.uv.amf3;

import java.util.List;
import java.util.Map;

/**
 * AMF 3 array with both a dense part and named entries.
 */
public final class Array {

    public final List<Object>        list;

    public final Map<String, Object> map;

    public Array(final List<Object> list, final Map<String, Object> map) {
        this.list = list;
        this.map = map;
    }
}

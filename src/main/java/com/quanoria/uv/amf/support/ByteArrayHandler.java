package com.quanoria.uv.amf.support;

import java.util.HashMap;

/**
 * Finds stored values by equals(), so equal strings share one reference.
 */
public final class ByteArrayHandler extends DefaultHandler {

    public ByteArrayHandler() {
        super(new HashMap<Object, Integer>());
    }
}

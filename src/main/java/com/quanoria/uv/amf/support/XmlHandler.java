package com.quanoria.uv.amf.support;

import java.util.HashMap;

/**
 * Finds stored values by equals(), so equal class definitions share one reference.
 */
public final class XmlHandler extends DefaultHandler {

    public XmlHandler() {
        super(new HashMap<Object, Integer>());
    }
}

package com.quanoria.uv.amf;

/**
 * AMF 0 reference: index of an object written earlier in the same message.
 */
public final class AmfReference {

    public final int index;

    public AmfReference(final int index) {
        this.index = index;
    }
}

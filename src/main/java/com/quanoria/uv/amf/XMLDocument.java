package com.quanoria.uv.amf;

/**
 * XML document value, kept as its text.
 */
public final class XMLDocument {

    public final String content;

    public XMLDocument(final String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}

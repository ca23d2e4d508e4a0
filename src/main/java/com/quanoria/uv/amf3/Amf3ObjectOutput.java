package com.quanoria.uv.amf3;

import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.ReferenceStore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 * Output handed to Externalizable.writeExternal: primitives are written as raw big-endian data,
 * objects as AMF 3 values sharing the references of the enclosing message.
 */
public final class Amf3ObjectOutput extends DataOutputStream implements ObjectOutput {

    private final ReferenceStore referenceStore;

    private final IObjectCreator objectCreator;

    public Amf3ObjectOutput(final OutputStream out, final ReferenceStore referenceStore, final IObjectCreator objectCreator) {
        super(out);
        this.referenceStore = referenceStore;
        this.objectCreator = objectCreator;
    }

    @Override
    public void writeObject(final Object object) throws IOException {
        Amf3Writer.writeTypedValue(this, object, false, true, referenceStore, objectCreator);
    }
}

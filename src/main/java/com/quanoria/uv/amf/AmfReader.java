package com.quanoria.uv.amf;

import com.quanoria.uv.amf3.Amf3Reader;

import java.io.DataInput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads values in AMF0 layout, the counterpart of {@link AmfWriter}. Numbers come back as
 * Double, objects and ECMA arrays as Map, strict arrays as List, typed objects as
 * {@link ClassObject}; an AVM+ marker switches to {@link Amf3Reader} for one value. Objects are
 * kept in slot 4 of the reference store, so one store must serve one whole message.
 */
public final class AmfReader {

    private AmfReader() {
    }

    public static Object readValue(final DataInput input, final ReferenceStore references) throws IOException {
        return readValue(input, input.readUnsignedByte(), references);
    }

    private static Object readValue(final DataInput input, final int marker, final ReferenceStore references)
            throws IOException {
        switch (marker) {
            case 0x00:
                return input.readDouble();
            case 0x01:
                return input.readUnsignedByte() != 0;
            case 0x02:
                return readString(input);
            case 0x03: {
                final Map<String, Object> map = new HashMap<String, Object>();
                references.store(4, map);
                readProperties(input, map, references);
                return map;
            }
            case 0x05:
            case 0x06:
            case 0x0D:
                // null, undefined, unsupported
                return null;
            case 0x07:
                return references.get(4, input.readUnsignedShort());
            case 0x08: {
                // the count is only a hint; the entries end like an object's
                input.readInt();
                final Map<String, Object> map = new HashMap<String, Object>();
                references.store(4, map);
                readProperties(input, map, references);
                return map;
            }
            case 0x0A: {
                final int count = input.readInt();
                final List<Object> list = new ArrayList<Object>(Math.min(count, 1024));
                references.store(4, list);
                for (int i = 0; i < count; i++) {
                    list.add(readValue(input, references));
                }
                return list;
            }
            case 0x0B: {
                final double time = input.readDouble();
                // the time zone is reserved and not used
                input.readShort();
                return new Date((long) time);
            }
            case 0x0C:
                return readLongString(input);
            case 0x0F:
                return new XMLDocument(readLongString(input));
            case 0x10: {
                final ClassObject classObject = new ClassObject(readString(input));
                references.store(4, classObject);
                readProperties(input, classObject.propertyValues, references);
                return classObject;
            }
            case 0x11:
                return Amf3Reader.readValue(input, references);
            default:
                throw new IOException("Unknown AMF0 type marker " + marker);
        }
    }

    /**
     * Reads name/value pairs up to the empty name followed by the object-end marker 0x09.
     */
    private static void readProperties(final DataInput input, final Map<String, Object> map,
            final ReferenceStore references) throws IOException {
        while (true) {
            final String name = readString(input);
            final int marker = input.readUnsignedByte();
            if (marker == 0x09 && name.length() == 0) {
                return;
            }
            map.put(name, readValue(input, marker, references));
        }
    }

    private static String readString(final DataInput input) throws IOException {
        final byte[] bytes = new byte[input.readUnsignedShort()];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String readLongString(final DataInput input) throws IOException {
        final byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

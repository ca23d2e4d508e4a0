/*
 * Decodes AMF 3 values from a DataInput by dispatching on a marker byte; arrays, objects, vectors
 * and dictionaries recurse into readValue for their elements. Most complex values start with a
 * 29-bit header whose low bit is 0 for a reference into the store and 1 for an inline value, with
 * the remaining bits giving a length, count or index. Containers are stored in slot 5 before their
 * contents are read, so a nested value can refer back to its container; the writer must number
 * values in the same order.
 */
package com.quanoria.uv.amf3;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.ReferenceStore;
import com.quanoria.uv.amf.XMLDocument;

import java.io.DataInput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads AMF 3 values, the counterpart of {@link Amf3Writer}. Integers come back as Integer,
 * doubles as Double, dense arrays and vectors as List, arrays with only named entries, anonymous
 * objects and dictionaries as Map, arrays with both parts as {@link Array}, typed objects as
 * {@link ClassObject}. An ArrayCollection or ObjectProxy comes back as the value it wraps; other
 * externalizable classes cannot be read. Slot 5 of the reference store holds objects, slot 6
 * strings and slot 7 traits.
 */
public final class Amf3Reader {

    /**
     * Class definition of an object.
     */
    private static final class Traits {
        private String   className;
        private boolean  externalizable;
        private boolean  dynamic;
        private String[] names;
    }

    private Amf3Reader() {
    }

    public static Object readValue(final DataInput input, final ReferenceStore references) throws IOException {
        final int marker = input.readUnsignedByte();
        switch (marker) {
            case 0x00:
            case 0x01:
                // undefined, null
                return null;
            case 0x02:
                return Boolean.FALSE;
            case 0x03:
                return Boolean.TRUE;
            case 0x04:
                // 29-bit two's complement
                return (readUInt29(input) << 3) >> 3;
            case 0x05:
                return input.readDouble();
            case 0x06:
                return readString(input, references);
            case 0x07:
            case 0x0B: {
                final int header = readUInt29(input);
                // Low bit 0 makes the rest an index into slot 5, so header 6 returns the object at
                // index 3; otherwise the rest is the byte length of the XML text.
                if ((header & 1) == 0) {
                    return references.get(5, header >> 1);
                }
                final XMLDocument document = new XMLDocument(readUtf(input, header >> 1));
                references.store(5, document);
                return document;
            }
            case 0x08: {
                final int header = readUInt29(input);
                if ((header & 1) == 0) {
                    return references.get(5, header >> 1);
                }
                final Date date = new Date((long) input.readDouble());
                references.store(5, date);
                return date;
            }
            case 0x09:
                return readArray(input, references);
            case 0x0A:
                return readObject(input, references);
            case 0x0C: {
                final int header = readUInt29(input);
                if ((header & 1) == 0) {
                    return references.get(5, header >> 1);
                }
                // Header 11 (binary 1011) is inline, with a length of 5 bytes.
                final byte[] bytes = new byte[header >> 1];
                input.readFully(bytes);
                final ByteArray array = new ByteArray(bytes);
                references.store(5, array);
                return array;
            }
            case 0x0D:
            case 0x0E:
            case 0x0F:
            case 0x10:
                return readVector(input, marker, references);
            case 0x11: {
                final int header = readUInt29(input);
                if ((header & 1) == 0) {
                    return references.get(5, header >> 1);
                }
                // weak keys flag, not used
                input.readUnsignedByte();
                final Map<Object, Object> map = new HashMap<Object, Object>();
                references.store(5, map);
                // The header count is the number of key/value pairs; keys are read as full AMF 3
                // values, so they need not be strings.
                for (int i = header >> 1; i > 0; i--) {
                    final Object key = readValue(input, references);
                    map.put(key, readValue(input, references));
                }
                return map;
            }
            default:
                throw new IOException("Unknown AMF3 type marker " + marker);
        }
    }

    /**
     * Reads the variable-length unsigned 29-bit integer: up to three bytes of 7 bits with a
     * continuation bit, then a byte of 8 bits.
     */
    public static int readUInt29(final DataInput input) throws IOException {
        // Bytes 0x81 0x00 give (1 << 7) | 0 = 128; each of the first three bytes adds 7 bits, and
        // reading stops at the first byte whose top bit is clear, so one to four bytes are read.
        int value = 0;
        for (int i = 0; i < 3; i++) {
            final int b = input.readUnsignedByte();
            if (b < 0x80) {
                return (value << 7) | b;
            }
            value = (value << 7) | (b & 0x7F);
        }
        // After three continuation bytes, the fourth contributes all 8 bits, for 7 + 7 + 7 + 8 =
        // 29 bits.
        return (value << 8) | input.readUnsignedByte();
    }

    private static String readString(final DataInput input, final ReferenceStore references) throws IOException {
        final int header = readUInt29(input);
        if ((header & 1) == 0) {
            return (String) references.get(6, header >> 1);
        }
        final int length = header >> 1;
        // the empty string is never a reference
        if (length == 0) {
            return "";
        }
        final String string = readUtf(input, length);
        references.store(6, string);
        return string;
    }

    private static String readUtf(final DataInput input, final int length) throws IOException {
        final byte[] bytes = new byte[length];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * After the header come the named entries as name/value pairs ending with an empty name, then
     * count dense values. The result is a List when there are no names, a Map when there are names
     * and count is 0, and otherwise an Array holding both.
     */
    private static Object readArray(final DataInput input, final ReferenceStore references) throws IOException {
        final int header = readUInt29(input);
        if ((header & 1) == 0) {
            return references.get(5, header >> 1);
        }
        final int count = header >> 1;
        final List<Object> list = new ArrayList<Object>(Math.min(count, 1024));
        String name = readString(input, references);
        if (name.length() == 0) {
            // Stored before the elements are read, so an element that refers back to this array
            // resolves to the list being filled.
            references.store(5, list);
        } else {
            // the kind of result is known before any value is read, so it is stored first
            final Map<String, Object> map = new HashMap<String, Object>();
            final Object result = count == 0 ? map : new Array(list, map);
            references.store(5, result);
            do {
                map.put(name, readValue(input, references));
                name = readString(input, references);
            } while (name.length() > 0);
            if (count == 0) {
                return map;
            }
            readValues(input, list, count, references);
            return result;
        }
        readValues(input, list, count, references);
        return list;
    }

    private static void readValues(final DataInput input, final List<Object> list, final int count,
            final ReferenceStore references) throws IOException {
        for (int i = 0; i < count; i++) {
            list.add(readValue(input, references));
        }
    }

    private static Object readObject(final DataInput input, final ReferenceStore references) throws IOException {
        final int header = readUInt29(input);
        if ((header & 1) == 0) {
            return references.get(5, header >> 1);
        }
        final Traits traits;
        // With bit 2 clear, the bits above it index slot 7; header 5 (binary 101) reuses traits 1.
        if ((header & 2) == 0) {
            traits = (Traits) references.get(7, header >> 2);
        } else {
            traits = new Traits();
            // For inline traits, bit 4 marks externalizable, bit 8 dynamic, and the bits from 16
            // up give the sealed name count; 0x2B (binary 101011) is dynamic with 2 sealed names.
            traits.externalizable = (header & 4) != 0;
            traits.dynamic = (header & 8) != 0;
            traits.className = readString(input, references);
            traits.names = new String[traits.externalizable ? 0 : header >> 4];
            for (int i = 0; i < traits.names.length; i++) {
                traits.names[i] = readString(input, references);
            }
            references.store(7, traits);
        }

        // An externalizable body has no self-describing layout, so any class name other than the
        // two wrappers stops the read.
        if (traits.externalizable) {
            if ("flex.messaging.io.ArrayCollection".equals(traits.className)
                    || "flex.messaging.io.ObjectProxy".equals(traits.className)) {
                // the wrapper takes its index first; later references to it get the wrapped value
                final int index = references.store(5, traits);
                final Object value = readValue(input, references);
                references.add(5, index, value);
                return value;
            }
            throw new IOException("Externalizable class '" + traits.className + "' cannot be read");
        }

        final Object result;
        final Map<String, Object> properties;
        // An empty class name means an anonymous object, returned as a plain Map; a named class
        // gives a ClassObject whose property map is filled in place.
        if (traits.className.length() == 0) {
            properties = new HashMap<String, Object>();
            result = properties;
        } else {
            final ClassObject classObject = new ClassObject(traits.className);
            properties = classObject.propertyValues;
            result = classObject;
        }
        // Stored before the properties, so a property referring back to this object gets this same
        // instance.
        references.store(5, result);
        // Sealed values arrive in the order of the traits' names; for dynamic objects, name/value
        // pairs follow until an empty name.
        for (final String name : traits.names) {
            properties.put(name, readValue(input, references));
        }
        if (traits.dynamic) {
            for (String name = readString(input, references); name.length() > 0; name = readString(input, references)) {
                properties.put(name, readValue(input, references));
            }
        }
        return result;
    }

    /**
     * Reads a vector into a List: 0x0D as Integer, 0x0E as unsigned Long, 0x0F as Double, and 0x10
     * as AMF 3 values after an element type name that is read and dropped.
     */
    private static Object readVector(final DataInput input, final int marker, final ReferenceStore references)
            throws IOException {
        final int header = readUInt29(input);
        if ((header & 1) == 0) {
            return references.get(5, header >> 1);
        }
        final int count = header >> 1;
        // fixed-length flag, not used
        input.readUnsignedByte();
        final List<Object> list = new ArrayList<Object>(Math.min(count, 1024));
        references.store(5, list);
        if (marker == 0x10) {
            // element type name
            readString(input, references);
        }
        for (int i = 0; i < count; i++) {
            switch (marker) {
                case 0x0D:
                    list.add(input.readInt());
                    break;
                case 0x0E:
                    // Masking into a long keeps the unsigned range, so bytes FF FF FF FF give
                    // 4294967295 rather than -1.
                    list.add(input.readInt() & 0xFFFFFFFFL);
                    break;
                case 0x0F:
                    list.add(input.readDouble());
                    break;
                default:
                    list.add(readValue(input, references));
                    break;
            }
        }
        return list;
    }
}

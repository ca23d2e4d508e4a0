package com.quanoria.uv.amf;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.amf3.Array;
import com.quanoria.uv.amf3.ArrayCollection;
import com.quanoria.uv.amf3.ObjectProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Type codes of the Java classes that the AMF writers encode directly: 1 Boolean, 2-5 Byte,
 * Short, Integer, Long, 6 String, 7 Float and Double, 11-17 primitive arrays, 21 ByteArray, 100
 * XMLDocument, 101 AMF 3 Array, 200 ArrayCollection, 201 ObjectProxy. Any other class has no code.
 */
public final class TypeMarkers {

    private static final Map<Class<?>, Integer> MARKERS = new HashMap<Class<?>, Integer>(32);

    static {
        MARKERS.put(Boolean.class, 1);
        MARKERS.put(Byte.class, 2);
        MARKERS.put(Short.class, 3);
        MARKERS.put(Integer.class, 4);
        MARKERS.put(Long.class, 5);
        MARKERS.put(String.class, 6);
        MARKERS.put(Float.class, 7);
        MARKERS.put(Double.class, 7);
        MARKERS.put(boolean[].class, 11);
        MARKERS.put(byte[].class, 12);
        MARKERS.put(short[].class, 13);
        MARKERS.put(int[].class, 14);
        MARKERS.put(long[].class, 15);
        MARKERS.put(float[].class, 16);
        MARKERS.put(double[].class, 17);
        MARKERS.put(ByteArray.class, 21);
        MARKERS.put(XMLDocument.class, 100);
        MARKERS.put(Array.class, 101);
        MARKERS.put(ArrayCollection.class, 200);
        MARKERS.put(ObjectProxy.class, 201);
    }

    private TypeMarkers() {
    }

    /**
     * @return type code of the class for the AMF 0 writer, or null
     */
    public static Integer lookup(final Class<?> clazz) {
        return MARKERS.get(clazz);
    }

    /**
     * @return type code of the class for the AMF 3 writer, or null
     */
    public static Integer getTypeMarker(final Class<?> clazz) {
        return MARKERS.get(clazz);
    }
}

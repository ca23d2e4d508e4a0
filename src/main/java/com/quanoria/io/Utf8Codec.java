package com.quanoria.io;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Standard UTF-8, as AMF strings use it (DataOutput.writeUTF writes the modified form and a
 * length prefix).
 */
public final class Utf8Codec {

    private Utf8Codec() {
    }

    /**
     * @return the number of bytes {@link #writeUtf(DataOutput, String)} writes for the string
     */
    public static int utfLength(final String value) {
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Writes the UTF-8 bytes of the string, without a length.
     */
    public static void writeUtf(final DataOutput output, final String value) throws IOException {
        output.write(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Same as {@link #writeUtf(DataOutput, String)}.
     */
    public static void writeUtf8(final DataOutput output, final String value) throws IOException {
        writeUtf(output, value);
    }
}

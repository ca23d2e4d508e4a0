package com.quanoria.crypto;

/**
 * A cipher as the transports take it from the "__encryption_in__" and "__encryption_out__"
 * parameters; the streams see it as a {@link com.quanoria.transform.ByteTransform}.
 */
public abstract class ByteTransform implements com.quanoria.transform.ByteTransform {

    /**
     * Same as {@link #transformBytes(byte[], int, byte[], int, int)}.
     */
    public final void transform(final byte[] input, final int inputOffset, final byte[] output, final int outputOffset,
            final int length) {
        transformBytes(input, inputOffset, output, outputOffset, length);
    }
}

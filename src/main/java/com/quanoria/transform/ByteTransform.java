package com.quanoria.transform;

/**
 * A stateful byte transform, such as a stream cipher: each byte passed through advances the
 * state.
 */
public interface ByteTransform {

    /**
     * @return the transformed byte
     */
    byte transformByte(byte in);

    /**
     * Transforms length bytes from input into output; the two ranges may be the same.
     */
    void transformBytes(byte[] input, int inputOffset, byte[] output, int outputOffset, int length);
}

package com.quanoria.crypto.support;

/**
 * Array helpers for the digests.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * @return a copy of the array
     */
    public static int[] copy(final int[] in) {
        final int[] out = new int[in.length];
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }

    /**
     * @return a copy of the array
     */
    public static byte[] copy(final byte[] in) {
        final byte[] out = new byte[in.length];
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }

    /**
     * @return the words as bytes, each word big-endian
     */
    public static byte[] toBytesBigEndian(final int[] in) {
        final byte[] out = new byte[in.length * 4];
        for (int i = 0, j = 0; i < in.length; i++) {
            out[j++] = (byte) (in[i] >>> 24);
            out[j++] = (byte) (in[i] >>> 16);
            out[j++] = (byte) (in[i] >>> 8);
            out[j++] = (byte) in[i];
        }
        return out;
    }
}

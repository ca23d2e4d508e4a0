package com.quanoria.crypto;

/**
 * Base class for message authentication codes.
 */
public abstract class Mac {

    /** The algorithm name. */
    private final String a;

    /** The MAC size in bytes. */
    private final int b;

    /**
     * @param name the algorithm name
     * @param size the MAC size in bytes
     */
    protected Mac(final String name, final int size) {
        this.a = name;
        this.b = size;
    }

    /**
     * @return the algorithm name
     */
    public final String f() {
        return this.a;
    }

    /**
     * @return the MAC size in bytes
     */
    public final int e() {
        return this.b;
    }

    /**
     * Resets the MAC state; the key is kept.
     */
    public abstract void a();

    /**
     * Updates the MAC with one byte.
     */
    public abstract void a(byte in);

    /**
     * Updates the MAC with a range of bytes.
     */
    public abstract void a(byte[] in, int offset, int length);

    /**
     * Finishes the MAC and returns it.
     */
    public abstract byte[] c();
}

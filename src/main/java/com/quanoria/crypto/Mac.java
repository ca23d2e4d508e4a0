package com.quanoria.crypto;

/**
 * Base class for message authentication codes.
 */
public abstract class Mac {

    /** The algorithm name. */
    private final String name;

    /** The MAC size in bytes. */
    private final int size;

    /**
     * @param name the algorithm name
     * @param size the MAC size in bytes
     */
    protected Mac(final String name, final int size) {
        this.name = name;
        this.size = size;
    }

    /**
     * @return the algorithm name
     */
    public final String name() {
        return this.name;
    }

    /**
     * @return the MAC size in bytes
     */
    public final int macSize() {
        return this.size;
    }

    /**
     * Resets the MAC state; the key is kept.
     */
    public abstract void reset();

    /**
     * Updates the MAC with one byte.
     */
    public abstract void update(byte in);

    /**
     * Updates the MAC with a range of bytes.
     */
    public abstract void update(byte[] in, int offset, int length);

    /**
     * Finishes the MAC and returns it.
     */
    public abstract byte[] digest();
}

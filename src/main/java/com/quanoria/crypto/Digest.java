package com.quanoria.crypto;

/**
 * Base class for message digests: a name, a digest size in bytes, byte updates, reset and finish.
 */
public abstract class Digest {

    /** The algorithm name. */
    private final String name;

    /** The digest size in bytes. */
    private final int size;

    /**
     * @param name the algorithm name
     * @param size the digest size in bytes
     */
    protected Digest(final String name, final int size) {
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
     * @return the digest size in bytes
     */
    public final int size() {
        return this.size;
    }

    /**
     * Updates the digest with one byte.
     */
    public abstract void update(byte in);

    /**
     * Updates the digest with a range of bytes.
     */
    public abstract void update(byte[] in, int offset, int length);

    /**
     * Resets the digest to its initial state.
     */
    public abstract void reset();

    /**
     * Finishes the digest, returns it and resets the instance.
     */
    public abstract byte[] digest();

    /**
     * @return an independent copy of the current state
     */
    @Override
    public abstract Digest clone();
}

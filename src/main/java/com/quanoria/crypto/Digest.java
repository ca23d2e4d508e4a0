package com.quanoria.crypto;

/**
 * Base class for message digests: a name, a digest size in bytes, byte updates, reset and finish.
 */
public abstract class Digest {

    /** The algorithm name. */
    private final String a;

    /** The digest size in bytes. */
    private final int c;

    /**
     * @param name the algorithm name
     * @param size the digest size in bytes
     */
    protected Digest(final String name, final int size) {
        this.a = name;
        this.c = size;
    }

    /**
     * @return the algorithm name
     */
    public final String f() {
        return this.a;
    }

    /**
     * @return the digest size in bytes
     */
    public final int g() {
        return this.c;
    }

    /**
     * Updates the digest with one byte.
     */
    public abstract void a(byte in);

    /**
     * Updates the digest with a range of bytes.
     */
    public abstract void a(byte[] in, int offset, int length);

    /**
     * Resets the digest to its initial state.
     */
    public abstract void b();

    /**
     * Finishes the digest, returns it and resets the instance.
     */
    public abstract byte[] h();

    /**
     * @return an independent copy of the current state
     */
    @Override
    public abstract Digest clone();
}

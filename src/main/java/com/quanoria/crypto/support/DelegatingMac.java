package com.quanoria.crypto.support;

/**
 * Base class that delegates digest calls to another digest instance, as used by HMAC.
 */
public abstract class DelegatingMac extends com.quanoria.crypto.Mac {
	/** The delegate digest. */
	private com.quanoria.crypto.Digest a;

	/**
	 * @param name the algorithm name
	 * @param digest the delegate digest
	 */
	public DelegatingMac(final String name, final com.quanoria.crypto.Digest digest) {
		// The reported digest size is taken from the delegate.
		super(name, digest.g());

		this.a = digest;
	}

	/**
	 * Resets the delegate digest.
	 */
	@Override
	public void a() {
		// Resetting touches only the delegate, so whatever state it holds is discarded.
		this.a.b();
	}

	/**
	 * Updates the delegate digest with one byte.
	 */
	@Override
	public void a(final byte in) {
		this.a.a(in);
	}

	/**
	 * @param delegate the new delegate digest
	 */
	protected final void a(final com.quanoria.crypto.Digest delegate) {
		// Later updates and b() go to the new delegate; HMAC uses this to switch to its outer-pad
		// copy.
		this.a = delegate;
	}

	/**
	 * Updates the delegate digest with a range of bytes.
	 */
	@Override
	public void a(final byte[] in, final int inOff, final int len) {
		this.a.a(in, inOff, len);
	}

	/**
	 * @return the delegate digest
	 */
	protected final com.quanoria.crypto.Digest b() {
		return this.a;
	}
}

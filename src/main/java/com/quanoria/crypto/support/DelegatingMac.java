package com.quanoria.crypto.support;

/**
 * Base class that delegates digest calls to another digest instance, as used by HMAC.
 */
public abstract class DelegatingMac extends com.quanoria.crypto.Mac {
	/** The delegate digest. */
	private com.quanoria.crypto.Digest delegate;

	/**
	 * @param name the algorithm name
	 * @param digest the delegate digest
	 */
	public DelegatingMac(final String name, final com.quanoria.crypto.Digest digest) {
		// The reported digest size is taken from the delegate.
		super(name, digest.size());

		this.delegate = digest;
	}

	/**
	 * Resets the delegate digest.
	 */
	@Override
	public void reset() {
		// Resetting touches only the delegate, so whatever state it holds is discarded.
		this.delegate.reset();
	}

	/**
	 * Updates the delegate digest with one byte.
	 */
	@Override
	public void update(final byte in) {
		this.delegate.update(in);
	}

	/**
	 * @param delegate the new delegate digest
	 */
	protected final void setDelegate(final com.quanoria.crypto.Digest delegate) {
		// Later updates and reset() go to the new delegate; HMAC uses this to switch to its outer-pad
		// copy.
		this.delegate = delegate;
	}

	/**
	 * Updates the delegate digest with a range of bytes.
	 */
	@Override
	public void update(final byte[] in, final int inOff, final int len) {
		this.delegate.update(in, inOff, len);
	}

	/**
	 * @return the delegate digest
	 */
	protected final com.quanoria.crypto.Digest delegate() {
		return this.delegate;
	}
}

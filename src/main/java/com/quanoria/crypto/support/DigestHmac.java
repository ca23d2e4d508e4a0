package com.quanoria.crypto.support;

/**
 * HMAC computed over a delegate digest.
 */
public final class DigestHmac extends DelegatingMac {

	/** The IPAD byte. */
	private static final byte IPAD = (byte) 0x36;
	/** The OPAD byte. */
	private static final byte OPAD = (byte) 0x5C;

	/**
	 * The underlying hash function block size in bytes.
	 */
	private int blockSize;

	/** The outer pad. */
	private com.quanoria.crypto.Digest outerPad;

	/** The inner pad. */
	private com.quanoria.crypto.Digest innerPad;

	/**
	 * Creates a new HMAC instance based on the specified hash function, with a block size of 64 bytes.
	 * 
	 * @param hash the underlying hash function
	 */
	public DigestHmac(final com.quanoria.crypto.Digest hash) {
		this(hash, 64);
	}

	/**
	 * Creates a new HMAC instance based on the specified hash function and block size.
	 * 
	 * @param hash the underlying hash function
	 * @param blockSize the block size
	 */
	public DigestHmac(final com.quanoria.crypto.Digest hash, final int blockSize) {
		super("Hmac" + hash.name(), hash);
		this.blockSize = blockSize;

		this.outerPad = null;
		this.innerPad = null;
	}

	/**
	 * Sets the key; a null key is ignored.
	 * 
	 * @param key the key bytes
	 */
	public void init(final Object key) {
		if (key == null) {
			return;
		}
		byte[] k = (byte[]) key;
		this.setKey(k, 0, k.length);
	}

	/**
	 * Absorbs the key, hashing it first when it is longer than the block size.
	 * 
	 * @param key the key
	 * @param key_off the key offset
	 * @param key_len the key length
	 */
	public void setKey(byte[] key, final int key_off, final int key_len) {
		int hoff = key_off, hlen = key_len;

		// Keys longer than the block are hashed first; the delegate is reset so no earlier input
		// mixes into the key.
		if (hlen > this.blockSize) {
			this.delegate().reset();
			this.delegate().update(key, key_off, key_len);

			key = this.delegate().digest();
			hlen = key.length;
			hoff = 0;
		}
		byte[] Ki = key;
		// Shorter keys are zero-padded to the block size, e.g. a 20-byte key with 64-byte blocks
		// gets 44 trailing zeros.
		if (hlen < this.blockSize) {
			Ki = new byte[this.blockSize];
			System.arraycopy(key, hoff, Ki, 0, Math.min(hlen, Ki.length));

			hoff = 0;
		}

		this.delegate().reset();

		// The outer copy is taken from the reset delegate, so both pads start from an empty state.
		this.outerPad = this.delegate().clone();

		hlen = hoff + this.blockSize;
		// Feeds exactly blockSize key bytes from hoff: XOR 0x36 into the inner delegate and XOR 0x5C into
		// the outer copy.
		for (; hoff < hlen; hoff++) {
			this.delegate().update((byte) (Ki[hoff] ^ IPAD));
			this.outerPad.update((byte) (Ki[hoff] ^ OPAD));
		}

		// innerPad keeps the inner-pad state for later MACs and, being non-null, marks that a key has been set.
		this.innerPad = this.delegate().clone();
	}

	/**
	 * Finishes the inner hash and returns the outer hash over it.
	 */
	@Override
	public byte[] digest() {
		if (this.innerPad == null) {
			throw new IllegalStateException("HMAC not initialised");
		}

		// Finishes the inner hash over the inner pad and the message.
		final byte[] tmpOut = this.delegate().digest();

		// continue with a copy of the outer-pad state
		this.setDelegate(this.outerPad.clone());
		// Cloning leaves outerPad itself unchanged; the inner result is fed to the outer copy.
		this.delegate().update(tmpOut, 0, this.macSize());

		final byte[] out = this.delegate().digest();
		// continue with a copy of the inner-pad state for the next MAC
		this.setDelegate(this.innerPad.clone());
		return out;
	}
}

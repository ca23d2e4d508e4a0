package com.quanoria.crypto.support;

/**
 * Base class for block-based digest implementations.
 */
public abstract class BlockDigest extends com.quanoria.crypto.Digest {

	/** The input buffer. */
	private byte[] buffer;

	/** The current total processed bytes count. */
	private long count;

	protected BlockDigest(final String name, final int digest_size) {
		super(name, digest_size);

		this.count = 0;
		this.buffer = null;

		// blockSize() is called from the constructor before subclass fields exist, so it must not depend
		// on instance state.
		this.buffer = new byte[this.blockSize()];
	}

	/**
	 * Creates a copy of the given digest.
	 */
	protected BlockDigest(final BlockDigest that) {
		super(that.name(), that.size());

		this.buffer = DigestUtil.copy(that.buffer);
		this.count = that.count;
	}

	@Override
	public void update(final byte in) {
		final int block_size = this.blockSize();
		// The buffer position follows from the total count; the block is compressed when its last
		// slot is filled.
		final int buffer_offset = (int) (this.count % block_size);

		this.count++;

		this.buffer[buffer_offset] = in;
		if (buffer_offset == block_size - 1) {
			this.processBlock(this.buffer, 0);
		}
	}

	/**
	 * Processes one block starting at the given offset.
	 *
	 * @param buffer the input
	 * @param buffer_offset the block offset
	 */
	protected abstract void processBlock(final byte[] buffer, final int buffer_offset);

	@Override
	public void update(final byte[] in, final int in_offset, final int length) {
		final int block_size = this.blockSize();
		int buffer_offset = (int) (this.count % block_size);

		this.count += length;

		int i = 0;
		// k bytes complete the partial buffer. For offset 10 and length 200: k=54, blocks at 54
		// and 118 come straight from the input, and 18 bytes remain.
		int k = block_size - buffer_offset;
		if (length >= k) {
			System.arraycopy(in, in_offset, this.buffer, buffer_offset, k);
			this.processBlock(this.buffer, 0);

			// Equivalent to k + block_size <= length, so only whole blocks are read directly from
			// the input.
			for (; k + block_size - 1 < length; k += block_size) {
				this.processBlock(in, in_offset + k);
			}
			buffer_offset = 0;
			i = k;
		}

		// Leftover bytes wait in the buffer until a later update fills it.
		if (i < length) {
			System.arraycopy(in, in_offset + i, this.buffer, buffer_offset, length - i);
		}
	}

	@Override
	public void reset() {
		this.count = 0;

		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = 0x00;
		}
	}

	/**
	 * @return the block size in bytes
	 */
	protected abstract int blockSize();

	/**
	 * @return the current state as bytes
	 */
	protected abstract byte[] stateBytes();

	/**
	 * @return the padding for the current byte count
	 */
	protected abstract byte[] padding();

	@Override
	public byte[] digest() {
		final byte[] padding = this.padding();

		// After padding the count is a multiple of the block size; reset follows so the instance
		// can be reused.
		this.update(padding, 0, padding.length);

		final byte[] result = this.stateBytes();
		this.reset();

		return result;
	}

	/**
	 * @return the processed byte count
	 */
	protected final long byteCount() {
		return this.count;
	}
}

package com.quanoria.crypto.support;

/**
 * SHA-256 digest.
 */
public final class Sha256 extends BlockDigest {

	/**
	 * Byte size of the algorithm's internal block.
	 */
	public static final int BLOCK_SIZE = 64;

	/** The round constants. */
	private static final int K[] = { 0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4,
			0xAB1C5ED5, 0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174, 0xE49B69C1, 0xEFBE4786,
			0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA, 0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3,
			0xD5A79147, 0x06CA6351, 0x14292967, 0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
			0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070, 0x19A4C116, 0x1E376C08, 0x2748774C,
			0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3, 0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB,
			0xBEF9A3F7, 0xC67178F2 };

	/** The current state. */
	private int[] state = null;

	/** The instance {@link #processBlock(byte[], int)} processing schedule. */
	private int[] schedule = new int[64];

	public Sha256() {
		super("sha-256", 32);

		// Loads the initial hash values and clears the count and buffer.
		this.reset();
	}

	/**
	 * Creates a copy of the given digest.
	 */
	public Sha256(final Sha256 that) {
		super(that);

		this.state = DigestUtil.copy(that.state);
	}

	@Override
	public com.quanoria.crypto.Digest clone() {
		return new Sha256(this);
	}

	@Override
	protected void processBlock(final byte[] buffer, final int buffer_offset) {
		// The schedule array is per instance and is overwritten on every block.
		this.state = compress(this.state, buffer, buffer_offset, this.schedule);
	}

	/**
	 * Compresses one 64-byte block into the state.
	 *
	 * @return the updated state
	 */
	private static final int[] compress(final int[] state, final byte[] buffer, final int buffer_offset, final int[] schedule) {
		/*
		 * fill the first 16 words of the extended <strong>schedule</strong> array in big-endian format:
		 */
		for (int i = 0, j = buffer_offset; i < 16;) {
			// The first byte needs no 0xFF mask because its sign bits are shifted out by << 24.
			schedule[i++] = buffer[j++] << 24 | (buffer[j++] & 0xFF) << 16 //
					| (buffer[j++] & 0xFF) << 8 | (buffer[j++] & 0xFF);
		}

		/*
		 * extend the first 16 words into the remaining 48 words of the <strong>schedule</strong> array:
		 */
		for (int i = 16; i < 64; i++) {
			/*
			 * circular right rotate.
			 */
			final int gamma1 = schedule[i - 2];
			// >>> is required here; a signed shift would copy the sign bit into the rotation.
			final int x = gamma1 >>> 17 | gamma1 << 15;
			final int y = gamma1 >>> 19 | gamma1 << 13;
			final int z = gamma1 >>> 10;
			final int s1 = x ^ y ^ z;

			final int gamma0 = schedule[i - 15];
			final int a = gamma0 >>> 7 | gamma0 << 25;
			final int b = gamma0 >>> 18 | gamma0 << 14;
			final int c = gamma0 >>> 3;
			final int s0 = a ^ b ^ c;

			// int addition wraps modulo 2^32, which is the arithmetic this schedule uses.
			schedule[i] = s1 + schedule[i - 7] + s0 + schedule[i - 16];
		}

		/*
		 * initialise the 8 working variables with the current hash values:
		 */
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];
		int e = state[4];
		int f = state[5];
		int g = state[6];
		int h = state[7];

		/*
		 * use the round constants to mangle the <strong>schedule</strong> array and the current hash values:
		 */
		for (int i = 0; i < 64; i++) {
			/*
			 * ch = (x AND y) XOR ((NOT x) AND z):
			 */
			final int ch = e & f ^ (~ e & g);

			/*
			 * maj = (x AND y) XOR (x AND z) XOR (y AND z):
			 */
			final int maj = a & b ^ a & c ^ b & c;

			/*
			 * sigma0 = (ROTRIGHT(x, 2)) XOR (ROTRIGHT(x, 13)) XOR (ROTRIGHT(x, 22)):
			 */
			final int sigma0 = (a >>> 2 | a << 30) ^ (a >>> 13 | a << 19) ^ (a >>> 22 | a << 10);

			/*
			 * sigma1 = (ROTRIGHT(x, 6)) XOR (ROTRIGHT(x, 11)) XOR (ROTRIGHT(x, 25)):
			 */
			final int sigma1 = (e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7);

			final int T1 = h + sigma1 + ch + K[i] + schedule[i];
			final int T0 = sigma0 + maj;

			h = g;
			g = f;
			f = e;
			e = d + T1;
			d = c;
			c = b;
			b = a;
			a = T1 + T0;
		}

		/*
		 * update the current hash values
		 */
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;

		return state;
	}

	@Override
	public void reset() {
		super.reset();

		/*
		 * load the state variables with the initial hash values
		 */
		this.state = new int[] { //
				0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };
	}

	@Override
	protected int blockSize() {
		return BLOCK_SIZE;
	}

	@Override
	protected byte[] stateBytes() {
		return DigestUtil.toBytesBigEndian(this.state);
	}

	@Override
	protected byte[] padding() {
		/*
		 * add 0x80 after the end of the message plus padding of 0x00 until the message is a multiple of 64 bytes (less 8) and then append
		 * the 64-bit big-endian message length in bits (not bytes):
		 */
		final int rest = (int) (this.byteCount() % BLOCK_SIZE);
		// The length field must end on a 64-byte boundary. rest 3 gives 53 (61 bytes total); rest
		// 55 gives 1; rest 56 spills into a second block, giving 64 (72 bytes).
		final int padding_lenght = (rest < BLOCK_SIZE - 8 ? BLOCK_SIZE : BLOCK_SIZE << 1) - 8 - rest;
		final byte buffer[] = new byte[padding_lenght + 8];

		int i = 0;
		// padding_lenght is at least 1, so 0x80 never overlaps the length; the bytes in between
		// stay zero from array creation.
		buffer[i] = (byte) 0x80;

		// The count is read before the padding is fed, so it covers only message bytes.
		final long bitCount = this.byteCount() * 8;
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 56);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 48);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 40);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 32);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 24);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 16);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 8);
		buffer[padding_lenght + i++] = (byte) (bitCount >>> 0);

		return buffer;
	}
}

package com.quanoria.crypto.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The SHA-256 and HMAC-SHA256 the RTMP handshake rests on, against the published test vectors. */
public class DigestTest {

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	@Test
	public void sha256OfAbcAndOfALongMessage() {
		Sha256 sha = new Sha256();
		byte[] abc = "abc".getBytes();
		sha.update(abc, 0, abc.length);
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(sha.digest()));

		// two blocks, fed one byte at a time (FIPS 180-2, example 2)
		sha.reset();
		for (byte b : "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes()) {
			sha.update(b);
		}
		assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hex(sha.digest()));
	}

	@Test
	public void hmacSha256Rfc4231() {
		byte[] key = new byte[20];
		java.util.Arrays.fill(key, (byte) 0x0b);
		Hmac hmac = new Hmac(key);
		byte[] data = "Hi There".getBytes();
		hmac.update(data, 0, data.length);
		assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(hmac.digest()));

		// a key longer than the block size is hashed first (RFC 4231 test case 6)
		byte[] longKey = new byte[131];
		java.util.Arrays.fill(longKey, (byte) 0xaa);
		hmac = new Hmac(longKey);
		byte[] msg = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes();
		hmac.update(msg, 0, msg.length);
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54", hex(hmac.digest()));
	}
}

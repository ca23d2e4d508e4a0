package com.quanoria.crypto.support;

/**
 * HMAC-SHA256 under the names the client code uses; the work is done by {@link DigestHmac} over
 * {@link Sha256}.
 */
public final class Hmac {

    private final DigestHmac mac;

    /**
     * @param key the key bytes
     */
    public Hmac(final byte[] key) {
        this.mac = new DigestHmac(new Sha256());
        this.mac.init(key);
    }

    public void update(final byte in) {
        mac.update(in);
    }

    public void update(final byte[] in, final int offset, final int length) {
        mac.update(in, offset, length);
    }

    /**
     * Finishes the MAC; the instance is not meant to be updated afterwards.
     */
    public byte[] digest() {
        return mac.digest();
    }
}

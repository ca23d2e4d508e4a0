package com.quanoria.uv.internal.crypto.hmac;

import com.quanoria.crypto.support.Hmac;

import java.nio.charset.StandardCharsets;

/**
 * Creates the HMAC-SHA256 instances of the client.
 */
public final class HmacFactory {

    /**
     * Key of the SWF verification hash.
     */
    public static final byte[] SWF_KEY = "Genuine Adobe Flash Player 001".getBytes(StandardCharsets.US_ASCII);

    private HmacFactory() {
    }

    public static Hmac create(final byte[] key) {
        return new Hmac(key);
    }
}

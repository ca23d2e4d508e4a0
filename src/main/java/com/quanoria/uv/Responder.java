package com.quanoria.uv;

import java.util.Map;

/**
 * Receives the reply to one call of {@link com.quanoria.uv.client.INetConnection#call}.
 */
public interface Responder {

    /**
     * The server returned a result.
     * 
     * @param result
     *            the returned value, or null
     */
    void onResult(Object result);

    /**
     * The call failed: the server replied with an error, or the connection was not open.
     * 
     * @param status
     *            information object with "level", "code" and "description"
     */
    void onStatus(Map<String, Object> status);
}

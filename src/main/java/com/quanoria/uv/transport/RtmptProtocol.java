package com.quanoria.uv.transport;

/**
 * RTMPT request paths and poll intervals.
 */
public final class RtmptProtocol {

    private RtmptProtocol() {
    }

    /**
     * @param command
     *            "send", "idle" or "close"
     * @param clientId
     *            id returned by the "open" request
     * @param sequence
     *            number of the request
     * @return e.g. "/send/1234/5"
     */
    public static String requestPath(final String command, final String clientId, final int sequence) {
        return "/" + command + "/" + clientId + "/" + sequence;
    }

    /**
     * Converts the interval byte that starts every RTMPT response body. The server raises it
     * from 1 while it has nothing to send; each step is 32 ms, limited to 1 to 0x21.
     * 
     * @param code
     *            the byte, or -1 when the body was empty
     * @return milliseconds to wait before the next idle request
     */
    public static int toPollInterval(final int code) {
        return Math.max(1, Math.min(code, 0x21)) * 32;
    }
}

package com.quanoria.uv.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte channel between the client and the server, such as a socket (rtmp) or HTTP tunnelling
 * (rtmpt). The order of use is connect, then activate, then close.
 */
public interface Transport {

    /**
     * Receives the incoming data of a transport, on the transport's poll thread.
     */
    interface TransportHandler {

        /**
         * Called once every poll period, also when nothing came in.
         * 
         * @param input
         *            stream to read the new data from; null when length is 0
         * @param length
         *            number of bytes that can be read now
         */
        void onData(InputStream input, int length);
    }

    /**
     * Opens the channel; data reaches the handler only after {@link #activate()}.
     * 
     * @param handler
     *            may be null, then callers read {@link #getInputStream()} themselves
     * @throws IOException
     */
    void connect(TransportHandler handler) throws IOException;

    /**
     * Starts polling for incoming data.
     */
    void activate();

    InputStream getInputStream() throws IOException;

    /**
     * @return stream for outgoing data; it must be flushed to send
     */
    OutputStream getOutputStream() throws IOException;

    /**
     * Stops polling and releases the channel.
     */
    void close();

    String getHost();

    int getPort();

    String getRemoteHost();

    int getRemotePort();
}

package com.quanoria.uv.client;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.Responder;

import java.util.Map;

/**
 * RTMP net connection: connects to a server application, calls its methods and receives the
 * server's calls on the client object.
 */
public interface INetConnection {

    /**
     * Object encoding of a new connection.
     */
    ObjectEncoding defaultObjectEncoding = ObjectEncoding.AMF3;

    /**
     * Receives the events of a connection.
     */
    interface IListener {

        /**
         * Status of the connection changed, e.g. "code" is "NetConnection.Connect.Success",
         * ".Closed", ".Failed", ".Rejected", ".AppShutdown" or ".InvalidApp".
         * 
         * @param connection
         * @param information
         *            information object with "level", "code" and "description"
         */
        void onNetStatus(INetConnection connection, Map<String, Object> information);

        /**
         * Sending or receiving failed.
         */
        void onIOError(INetConnection connection, String text);

        /**
         * A call of the server could not be carried out on the client object.
         * 
         * @param connection
         * @param text
         *            name of the method called
         * @param error
         */
        void onAsyncError(INetConnection connection, String text, Exception error);

        void onSecurityError(INetConnection connection, String text);
    }

    /**
     * Listener with empty methods, to override the ones needed.
     */
    abstract class ListenerAdapter implements IListener {

        @Override
        public void onNetStatus(final INetConnection connection, final Map<String, Object> information) {
        }

        @Override
        public void onIOError(final INetConnection connection, final String text) {
        }

        @Override
        public void onAsyncError(final INetConnection connection, final String text, final Exception error) {
        }

        @Override
        public void onSecurityError(final INetConnection connection, final String text) {
        }
    }

    void addEventListener(IListener listener);

    void removeEventListener(IListener listener);

    /**
     * Calls a method of the server application.
     * 
     * @param name
     *            method name
     * @param responder
     *            receives the result or the error; null when no reply is wanted
     * @param args
     */
    void call(String name, Responder responder, Object... args);

    /**
     * @return object whose public methods the server calls
     */
    Object client();

    void client(Object client);

    /**
     * Closes the connection; listeners get "NetConnection.Connect.Closed".
     */
    void close();

    Map<String, Object> configuration();

    /**
     * Connects to the application.
     * 
     * @param command
     *            URL, e.g. "rtmp://host:1935/app" or "rtmpt://host:80/app"
     * @param parameters
     *            passed to the application's connect handler after the command object
     */
    void connect(String command, Object... parameters);

    boolean connected();

    ObjectEncoding objectEncoding();

    void objectEncoding(ObjectEncoding objectEncoding);

    String proxyType();

    void proxyType(String proxyType);

    /**
     * @return the URL connected to, null while not connected
     */
    String uri();
}

/*
 * Wraps a TCP socket in buffered streams and feeds incoming data to a handler. The socket is
 * either supplied by the constructor or opened through getProxy() in connect. connect must run
 * before activate: connect builds the streams and the ReadTask, and activate may wrap the streams
 * with byte transforms from the parameters and then schedules the task on the executor. Each
 * scheduled run passes the current input stream and its available() count to the handler. close
 * cancels that task, closes the streams and then the socket, and clears all of them.
 */
package com.quanoria.uv.transport;

import com.quanoria.crypto.ByteTransform;
import com.quanoria.io.TransformInputStream;
import com.quanoria.io.TransformOutputStream;
import com.quanoria.uv.core.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Transport layer with RTMP support.
 */
public final class RtmpSocketTransport extends BaseTransport implements Transport {

    /**
     * Set only by the constructors that take an already connected Socket; otherwise these stay
     * null and 0.
     */
    private String remoteHost = null;
    private int remotePort = 0;

    private Socket socket = null;
    private InputStream input = null;
    private OutputStream output = null;

    private Runnable reader = null;
    private ScheduledFuture<?> pollFuture = null;
    private ScheduledExecutorService executor;
    /**
     * For the Socket constructors these hold the connection's local address and port; otherwise
     * they are the target that connect dials.
     */
    private String host;
    private int port;

    public RtmpSocketTransport(ScheduledExecutorService executor, String host, int port) {
        this.executor = executor;
        this.host = host;
        this.port = port;
    }

    public RtmpSocketTransport(ScheduledExecutorService executor, Socket connection) {
        this(executor, connection.getLocalAddress().getHostName(), connection.getLocalPort());
        this.socket = connection;

        this.remoteHost = connection.getInetAddress().getHostName();
        this.remotePort = connection.getPort();
    }

    public RtmpSocketTransport(ScheduledExecutorService executor, Map<String, Object> params, String host, int port) {
        super("rtmp", params);
        this.executor = executor;
        this.host = host;
        this.port = port;
    }

    public RtmpSocketTransport(ScheduledExecutorService executor, Map<String, Object> params, Socket connection) {
        this(executor, params, connection.getLocalAddress().getHostName(), connection.getLocalPort());
        this.socket = connection;
        this.remoteHost = connection.getInetAddress().getHostName();
        this.remotePort = connection.getPort();
    }

    @Override
    public String getRemoteHost() {
        return remoteHost;
    }

    @Override
    public void connect(TransportHandler consumer) throws IOException {
        // create connection
        if (socket == null) {
            // A new socket is opened only when no constructor supplied one.
            try {
                socket = new Socket(getProxy());
                socket.connect(new InetSocketAddress(host, port));
            } catch (Exception ex) {
                // A half-created socket is closed and the field reset to null, so a later connect
                // starts over; the original exception's message is not kept.
                try {
                    if (socket != null)
                        socket.close();
                } catch (Exception closeEx) {}
                socket = null;
                throw new IOException("Failed to connect to the '" + host + ":" + port + "'");
            }
        }

        input = new ReadBufferStream(socket.getInputStream());
        output = new WriteBufferStream(socket.getOutputStream());

        // With a null consumer no reader exists, so activate schedules nothing and callers must
        // read through getInputStream themselves.
        if (consumer != null) {
            reader = new ReadTask(consumer);
        }
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void activate() {
        // Wrapping happens here rather than in connect, so bytes exchanged between connect and
        // activate pass through untransformed, and the getters return the wrapped streams only
        // afterwards.
        if (getParameters().get("__use_encryption__") != null) {
            input = new TransformInputStream(input, (ByteTransform) getParameters().get("__encryption_in__"));
            output = new TransformOutputStream(output, (ByteTransform) getParameters().get("__encryption_out__"));
        }
        // The first run starts at once, then repeats every getPollPeriod() milliseconds; the
        // future is kept so close can cancel it.
        if (reader != null)
            pollFuture = executor.scheduleAtFixedRate(reader, 0, getPollPeriod(), TimeUnit.MILLISECONDS);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return output;
    }

    @Override
    public void close() {
        final ScheduledFuture<?> future;
        // Passing true interrupts a run that is in progress.
        if ((future = pollFuture) != null)
            future.cancel(true);
        pollFuture = null;

        executor = null;
        try {
            if (input != null)
                input.close();
        } catch (Exception ex) {}

        try {
            if (output != null)
                output.close();
        } catch (Exception ex) {}

        // The socket is closed after both streams.
        try {
            if (socket != null)
                socket.close();
        } catch (Exception ex) {}

        input = null;
        output = null;
        socket = null;
    }

    private final class ReadTask implements Runnable {

        private final TransportHandler consumer;

        public ReadTask(TransportHandler consumer) {
            this.consumer = consumer;
        }

        @Override
        public void run() {
            // close nulls input, so a run that starts after close returns without calling the
            // handler.
            if (input == null) {
                return;
            }
            // If available() throws, len stays 0 and the handler is still called, so it is invoked
            // on every tick even when no data has arrived.
            int len = 0;
            try {
                len = input.available();
            } catch (Exception exc) {}
            consumer.onData(input, len);
        }
    }
}

/*
 * Carries a byte stream over a series of HTTP POST requests to host:port, using https when SSL is
 * requested. connect runs the handshake (optional ident, open, idle), and the body of the open
 * response becomes the client id in every later request path. Each SendStream write posts a "send"
 * request and stores its unread response in the shared connection field. The scheduled PollTask
 * takes that pending response under the instance lock, reads its first byte as the new poll
 * interval and hands the rest to the handler. When the poll deadline has passed and nothing is
 * pending, it posts an "idle" request. close cancels polling, posts "close" and disconnects
 * whatever is still pending.
 */
package com.quanoria.uv.transport;

import com.quanoria.crypto.ByteTransform;
import com.quanoria.io.LimitedInputStream;
import com.quanoria.io.TransformInputStream;
import com.quanoria.uv.core.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Transport layer with RTMPT support.
 */
@SuppressWarnings("nls")
public final class RtmptHttpTransport extends BaseTransport implements Transport {

    /**
     * Latest response not yet consumed; it is written by SendStream writes and idle requests, and
     * taken and cleared by PollTask or close under the instance lock.
     */
    private HttpURLConnection connection = null;
    private SendStream sendStream = null;

    private ScheduledExecutorService executor = null;
    private ScheduledFuture<?> pollFuture = null;
    private PollTask poller = null;

    private String clientId = null;
    /**
     * Sequence number for send, idle and close paths; nextRequestCount hands out 0, 1, 2, ...
     * under the lock, so no two requests share a number.
     */
    private int requestCount = 0;
    /**
     * Default used before the handshake; later replaced by the first byte of each non-empty
     * response via RtmptProtocol.toPollInterval.
     */
    private int pollInterval = 100;
    /**
     * Time after which PollTask may send an idle request; every successful post moves it to now
     * plus pollInterval.
     */
    private long pollDeadline = 0;

    private final String scheme;
    private final String host;
    private final int port;

    public RtmptHttpTransport(ScheduledExecutorService executor, Map<String, Object> params, boolean useSSL, String host, int port) {
        super(useSSL ? "rtmps" : "rtmpt", params);
        this.scheme = useSSL ? "https" : "http";
        this.host = host;
        this.port = port;
        this.executor = executor;
        this.sendStream = new SendStream();
    }

    /**
     * A negative content length means the size is unknown, so the body is read to end of stream.
     * Otherwise available() is checked every 20 ms until the whole body is buffered or timeLimit
     * passes. For example, a Content-Length of 0 returns "" on the first check. The connection is
     * disconnected in every case.
     */
    private String readResponse(HttpURLConnection connection, byte[] buf, long timeLimit) throws IOException {
        long startTime = System.currentTimeMillis();
        int responseSize = connection.getContentLength();
        InputStream input = new ReadBufferStream(connection.getInputStream());
        try {
            if (responseSize < 0) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int n;
                while ((n = input.read(buf)) != -1)
                    body.write(buf, 0, n);
                return body.toString().trim();
            }
            while (System.currentTimeMillis() - startTime < timeLimit) {
                if (input.available() >= responseSize) {
                    // A larger array replaces only the local reference; the caller's buffer keeps
                    // its size.
                    if (responseSize > buf.length)
                        buf = new byte[responseSize];
                    input.read(buf, 0, responseSize);
                    return new String(buf, 0, responseSize).trim();
                }
                try {
                    Thread.sleep(20);
                } catch (Exception exc) {}
            }

            throw new IOException("Connection timeout expired!");
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection openRequest(String path) throws IOException {
        // Posts a one-byte body taken from index 0 of oneByteBuffer.
        return postRequest(path, oneByteBuffer, 0, 1);
    }

    private HttpURLConnection postRequest(String path, byte[] buf, int offset, int length) throws IOException {
        // Any failure while setting up or writing the request disconnects and retries after 500
        // ms. Once 30 s have passed since the first attempt it throws instead, so instant failures
        // give about 60 attempts.
        long startTime = System.currentTimeMillis();

        while (true) {
            URL url = new URL(scheme, this.getHost(), this.getPort(), path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(getProxy());
            connection.setDoInput(true);
            connection.setDoOutput(true);
            try {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-fcs");
                connection.setRequestProperty("User-Agent", "Shockwave Flash");
                connection.setRequestProperty("Host", this.getHost() + ":" + this.getPort());
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Connection", "Keep-Alive");// keep-alive

                OutputStream out = new WriteBufferStream(connection.getOutputStream());
                out.write(buf, offset, length);
                out.flush();

                // Each successful post delays the next idle request, so the poller stays quiet
                // while traffic flows.
                pollDeadline = System.currentTimeMillis() + pollInterval;

                // Only the body has been sent; the caller reads the response or stores it as
                // pending.
                return connection;
            } catch (Exception ex) {
                connection.disconnect();

                try {
                    Thread.sleep(500);
                } catch (Exception exc) {}

                if (System.currentTimeMillis() - startTime >= 30000L)
                    throw new IOException("Reconnection timeout is expired");
            }
        }
    }

    private HttpURLConnection sendData(byte[] buf, int offset, int length) throws IOException {
        // The path includes clientId, so sends need a completed handshake.
        return postRequest(RtmptProtocol.requestPath("send", clientId, nextRequestCount()), buf, offset, length);
    }

    private synchronized int nextRequestCount() {
        return requestCount++;
    }

    private HttpURLConnection openIdentRequest(int requestCount) throws IOException {
        return openRequest("/fcs/ident" + requestCount);
    }

    private String handshake() throws IOException {
        // Sets the deadline to now plus the interval that RtmptProtocol maps from 1.
        pollDeadline = System.currentTimeMillis();
        pollInterval = RtmptProtocol.toPollInterval(1);
        pollDeadline += pollInterval;

        byte[] buf = new byte[4 * 1024];

        // Steps run in order: ident (only when useIdent() is true, numbered 2, response
        // discarded), open (its trimmed body is the client id), then idle. Each step waits up to
        // 30 s.
        try {
            if (useIdent()) {
                // try to send an "ident"
                readResponse(openIdentRequest(2), buf, 30 * 1000);
            }

            // send "open"
            clientId = readResponse(openSessionRequest(), buf, 30 * 1000);

            // send "idle"
            readResponse(idleRequest(), buf, 30 * 1000);

            return clientId;
        } catch (IOException ioe) {
            // Any step's failure is reported with host and port, keeping the underlying message.
            throw new IOException("Failed to connect to the '" + this.getHost() + ":" + this.getPort() + "' (" + ioe.getMessage()
                    + ")");
        }
    }

    private HttpURLConnection openSessionRequest() throws IOException {
        return openRequest("/open/1");
    }

    private HttpURLConnection idleRequest() throws IOException {
        return openRequest(RtmptProtocol.requestPath("idle", clientId, nextRequestCount()));
    }

    private HttpURLConnection closeRequest() throws IOException {
        return openRequest(RtmptProtocol.requestPath("close", clientId, nextRequestCount()));
    }

    @Override
    public String getRemoteHost() {
        // Fixed values, because this transport tracks no peer address.
        return "localhost";
    }

    @Override
    public void connect(TransportHandler consumer) throws IOException {
        this.clientId = handshake();
        // The poller is created here but only scheduled by activate, which therefore must follow
        // connect.
        poller = new PollTask(consumer);
    }

    public synchronized void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public int getRemotePort() {
        return -1;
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
        // The transforms go into the poller and sendStream rather than wrapping streams, so they
        // apply to every later response body and write.
        if (getParameters().get("__use_encryption__") != null) {
            poller.setCipher((ByteTransform) getParameters().get("__encryption_in__"));
            sendStream.setCipher((ByteTransform) getParameters().get("__encryption_out__"));
        }
        pollFuture = executor.scheduleAtFixedRate(poller, 0, getPollPeriod(), TimeUnit.MILLISECONDS);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a new ReceiveStream with its own state, reading the shared connection
        // field directly.
        return new ReceiveStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return sendStream;
    }

    @Override
    public void close() {
        final ScheduledFuture<?> future;
        if ((future = pollFuture) != null)
            future.cancel(false);

        try {
            // A failed close request is ignored, so the pending connection is still released
            // below.
            readResponse(closeRequest(), oneByteBuffer, 30 * 1000);
        } catch (IOException ioe) {}
        HttpURLConnection pending;
        // Taking and clearing under the lock keeps a concurrent poll from consuming the same
        // response.
        synchronized (this) {
            pending = connection;
            connection = null;
        }
        if (pending != null)
            pending.disconnect();
        poller = null;
    }

    private final class PollTask implements Runnable {

        private final TransportHandler consumer;
        private ByteTransform cipher = null;

        public PollTask(TransportHandler consumer) {
            this.consumer = consumer;
        }

        public void setCipher(ByteTransform cipher) {
            this.cipher = cipher;
        }

        @Override
        public void run() {
            InputStream input;
            int length;
            HttpURLConnection connection;
            synchronized (RtmptHttpTransport.this) {
                // Take-and-clear makes sure each stored response is consumed by at most one run.
                connection = RtmptHttpTransport.this.connection;
                RtmptHttpTransport.this.connection = null;
            }

            try {
                // With no pending connection or an empty body, the handler receives null and 0.
                length = (connection == null) ? 0 : connection.getContentLength();

                if (length > 0) {
                    input = connection.getInputStream();
                    // The first byte sets the poll interval, and the rest is payload: a
                    // Content-Length of 5 yields a stream limited to 4 bytes.
                    pollInterval = RtmptProtocol.toPollInterval(input.read());

                    --length;

                    // Only the payload after the interval byte is transformed, and the limit stops
                    // the handler from reading past the body.
                    input = new LimitedInputStream(cipher == null ? input : new TransformInputStream(input, cipher), length);
                } else {
                    input = null;
                    length = 0;
                }

                consumer.onData(input, length);

                synchronized (RtmptHttpTransport.this) {
                    // postRequest runs while holding the lock, so a writer calling setConnection
                    // waits until it returns, for up to its 30 s retry window.
                    if (System.currentTimeMillis() > pollDeadline && RtmptHttpTransport.this.connection == null) {
                        RtmptHttpTransport.this
                                .setConnection(RtmptHttpTransport.this.idleRequest());
                    }
                }
            } catch (Exception ex) {
                // The exception is swallowed so the fixed-rate schedule continues, since a task
                // that throws gets no further executions.
                ex.printStackTrace();
            } finally {
                // The response is disconnected as soon as onData returns, so the handler must read
                // during that call.
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    private final class ReceiveStream extends InputStream {

        private InputStream stream = null;
        private long lastPollTime = 0;

        public ReceiveStream() {
        }

        @Override
        public int available() throws IOException {
            if (stream != null)
                return stream.available();
            try {
                int responseSize = connection.getContentLength();
                if (responseSize > 0) {
                    stream = new ReadBufferStream(connection.getInputStream());
                    pollInterval = RtmptProtocol.toPollInterval(stream.read());
                    return responseSize - 1;
                } else {
                    /*
                     * if the response size is equal to zero, send an "idle"
                     * reguest
                     */
                    long currTime = System.currentTimeMillis();
                    // The first empty check only records the time; later an idle request is sent
                    // once more than 40 ms have passed, so checks at 0, 30 and 50 ms send one at
                    // 50.
                    if (lastPollTime == 0)
                        lastPollTime = currTime;
                    else if (currTime - lastPollTime > 40L) {
                        lastPollTime = currTime;
                        connection = idleRequest();
                    }
                    return 0;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                return 0;
            }
        }

        @Override
        public int read() throws IOException {
            // stream is set only by an available() call that found a non-empty response, so reads
            // must follow one.
            return stream.read();
        }

        @Override
        public int read(byte[] buf, int offset, int length) throws IOException {
            return stream.read(buf, offset, length);
        }
    }

    private final class SendStream extends OutputStream {

        private ByteTransform cipher = null;

        public SendStream() {
        }

        public void setCipher(ByteTransform cipher) {
            this.cipher = cipher;
        }

        @Override
        public void flush() throws IOException {
        }

        @Override
        public void write(int b) throws IOException {
            // Only array writes are posted; single bytes are rejected.
            throw new IllegalArgumentException("TransportLayerRtmptHttpUrlConnection#write(int) method is not supported");
        }

        @Override
        public void write(byte[] buf, int offset, int length) throws IOException {
            if (cipher != null) {
                // The transform runs in place, so the caller's buffer holds transformed bytes
                // after the call.
                cipher.transform(buf, offset, buf, offset, length);
            }
            // Each write becomes one send request, and its response replaces whatever was pending.
            setConnection(sendData(buf, offset, length));
        }
    }
}

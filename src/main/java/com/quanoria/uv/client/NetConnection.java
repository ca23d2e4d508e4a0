package com.quanoria.uv.client;

import com.quanoria.logger.ILogger;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.Responder;
import com.quanoria.uv.UrlInfo;
import com.quanoria.uv.amf.AmfReader;
import com.quanoria.uv.amf.AmfWriter;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.support.ReferenceTable;
import com.quanoria.uv.amf3.Amf3Writer;
import com.quanoria.uv.buffer.PoolItem;
import com.quanoria.uv.buffer.SlotPool;
import com.quanoria.uv.client.connection.AbstractNetConnection;
import com.quanoria.uv.core.Transport;
import com.quanoria.uv.internal.header.StreamTag;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.transport.RtmpSocketTransport;
import com.quanoria.uv.transport.RtmptHttpTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * RTMP net connection over a socket ("rtmp://host:port/app") or HTTP tunnelling
 * ("rtmpt://host:port/app").
 * <p>
 * Each connect() starts a session with its own transport and poll thread. The handshake, the
 * chunk stream, the server's calls on the client object, the replies to call() and the events all
 * run on that poll thread; call() and close() may be used from any thread. Outgoing messages are
 * queued and sent together once every poll period, so each RTMPT request carries one batch.
 * </p>
 * Commands go out in AMF0 (message type 20); with the AMF3 object encoding the arguments are
 * AMF3 values behind the AVM+ marker and calls after connect use message type 17.
 */
public class NetConnection extends AbstractNetConnection {

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED  = 2;
    private static final int STATE_CLOSED     = 3;

    private static final int HANDSHAKE_SIZE   = 1536;

    /**
     * Transaction id of the connect command.
     */
    private static final int CONNECT_ID       = 1;

    /**
     * Chunk stream of the protocol control and user control messages.
     */
    private static final int CONTROL_CSID     = 2;

    /**
     * Chunk stream of the commands.
     */
    private static final int COMMAND_CSID     = 3;

    /**
     * Size of the chunks sent; the server's size is taken from its Set Chunk Size message.
     */
    private static final int OUT_CHUNK_SIZE   = 128;

    /**
     * Current session; null before the first connect().
     */
    private volatile Session session          = null;

    public NetConnection() {
        super();
    }

    /**
     * @param configuration
     *            see {@link AbstractNetConnection#checkConfiguration(Map)}
     */
    public NetConnection(final Map<String, Object> configuration) {
        super(configuration);
    }

    /**
     * Connects to the application; a connection still open is closed first. The outcome arrives
     * as a NetStatus event: "NetConnection.Connect.Success", or the server's
     * ".Rejected"/".InvalidApp" (followed by ".Closed"), or ".Failed" when the server could not
     * be reached or did not answer within "handshakeTimeout" seconds.
     * 
     * @param command
     *            "rtmp://host[:port]/app" (port 1935 by default) or "rtmpt://host[:port]/app" (port
     *            80 by default)
     * @param parameters
     *            arguments of the connect command, after the command object
     * @throws IllegalArgumentException
     *             the URL cannot be parsed or its protocol is neither rtmp nor rtmpt
     */
    @Override
    public void connect(final String command, final Object... parameters) {
        final boolean tunnelled = command.regionMatches(true, 0, "rtmpt:", 0, 6);
        final UrlInfo url = UrlInfo.parseUrl(command, tunnelled ? 80 : 1935);
        if (!tunnelled && !"rtmp".equalsIgnoreCase(url.protocol)) {
            throw new IllegalArgumentException("Protocol '" + url.protocol + "' is not supported");
        }
        close();
        super.connect(command, parameters);

        final Session newSession = new Session(url, command, parameters == null ? new Object[0] : parameters);
        session = newSession;
        newSession.open(tunnelled);
    }

    /** {@inheritDoc} */
    @Override
    public boolean connected() {
        final Session current = session;
        return current != null && current.state == STATE_CONNECTED;
    }

    /**
     * Calls a method of the server application. The result reaches responder.onResult, an
     * error reply responder.onStatus. While not connected the responder gets onStatus with
     * "NetConnection.Call.Failed" at once.
     */
    @Override
    public void call(final String name, final Responder responder, final Object... args) {
        final Session current = session;
        if (current == null || current.state != STATE_CONNECTED) {
            if (responder != null) {
                responder.onStatus(status("error", "NetConnection.Call.Failed", "Not connected"));
            }
            return;
        }
        current.call(name, responder, args == null ? new Object[0] : args);
    }

    /**
     * Closes the connection. If it was open or opening, listeners get
     * "NetConnection.Connect.Closed".
     */
    @Override
    public void close() {
        final Session current = session;
        if (current != null) {
            current.close(null);
        }
    }

    private static Map<String, Object> status(final String level, final String code, final String description) {
        final Map<String, Object> info = new HashMap<String, Object>(4);
        info.put("level", level);
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    /**
     * Information object of a reply: a Map as it is, a typed object as its properties.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toInfo(final Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof ClassObject) {
            return ((ClassObject) value).propertyValues;
        }
        return status("error", null, value == null ? null : String.valueOf(value));
    }

    private static int readInt32(final byte[] buffer, final int offset) {
        return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8
                | (buffer[offset + 3] & 0xFF);
    }

    private static int readInt24(final byte[] buffer, final int offset) {
        return (buffer[offset] & 0xFF) << 16 | (buffer[offset + 1] & 0xFF) << 8 | (buffer[offset + 2] & 0xFF);
    }

    private static byte[] int32(final int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * Splits a message into chunks; the first has a full header, the others only the basic one.
     */
    private static byte[] chunk(final int csid, final int type, final int streamId, final byte[] payload) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 12 + payload.length / OUT_CHUNK_SIZE);
        final int length = payload.length;
        // format 0, timestamp 0, length, type, stream id (little-endian)
        out.write(csid);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(type);
        out.write(streamId);
        out.write(streamId >>> 8);
        out.write(streamId >>> 16);
        out.write(streamId >>> 24);
        for (int offset = 0; offset < length; offset += OUT_CHUNK_SIZE) {
            if (offset > 0) {
                // format 3: same header as before
                out.write(0xC0 | csid);
            }
            out.write(payload, offset, Math.min(OUT_CHUNK_SIZE, length - offset));
        }
        return out.toByteArray();
    }

    /**
     * State of one incoming chunk stream.
     */
    private static final class ChunkStream {
        private int     timestamp;
        private int     delta;
        private int     length;
        private int     type;
        private int     streamId;
        private boolean extended;
        /**
         * Message being assembled, null between messages.
         */
        private byte[]  payload;
        private int     filled;
    }

    /**
     * One connection attempt and, if it succeeds, the connection.
     */
    private final class Session implements Transport.TransportHandler {

        private final UrlInfo                   url;
        private final String                    tcUrl;
        private final Object[]                  args;
        private final ILogger                   logger;
        private final IObjectCreator            objectCreator;

        private volatile int                    state         = STATE_CONNECTING;
        private volatile ObjectEncoding         encoding;

        private ScheduledExecutorService        executor;
        private Transport                       transport;
        private ScheduledFuture<?>              timeout;

        /**
         * Messages waiting to be sent with the next poll.
         */
        private final Queue<byte[]>             outgoing      = new ConcurrentLinkedQueue<byte[]>();
        /**
         * Responders of the calls waiting for their reply, by transaction id.
         */
        private final SlotPool                  calls         = new SlotPool(16, CONNECT_ID + 1);

        // the following are used on the poll thread only
        private byte[]                          input         = new byte[4 * HANDSHAKE_SIZE];
        private int                             inputLength   = 0;
        private boolean                         handshaken    = false;
        private int                             inChunkSize   = 128;
        private final Map<Integer, ChunkStream> chunkStreams  = new HashMap<Integer, ChunkStream>();
        private long                            received      = 0;
        private long                            acknowledged  = 0;
        /**
         * Bytes after which the server wants an acknowledgement, 0 for none.
         */
        private int                             windowSize    = 0;
        private int                             sentWindowSize = 0;

        Session(final UrlInfo url, final String tcUrl, final Object[] args) {
            this.url = url;
            this.tcUrl = tcUrl;
            this.args = args;
            this.logger = (ILogger) configuration().get("logger");
            this.objectCreator = (IObjectCreator) configuration().get("objectCreator");
            this.encoding = objectEncoding();
        }

        /**
         * Opens the transport on its own thread and sends C0 and C1 of the handshake.
         */
        void open(final boolean tunnelled) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    final Thread thread = new Thread(runnable, "NetConnection " + url.host + ":" + url.port);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            transport = tunnelled ? new RtmptHttpTransport(executor, configuration(), false, url.host, url.port)
                    : new RtmpSocketTransport(executor, configuration(), url.host, url.port);
            timeout = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_CONNECTING) {
                        fail(new IOException("No answer from '" + url.host + ":" + url.port + "' in time"));
                    }
                }
            }, ((Integer) configuration().get("handshakeTimeout")).intValue(), TimeUnit.SECONDS);

            final Thread opener = new Thread("NetConnection connect") {
                @Override
                public void run() {
                    try {
                        transport.connect(Session.this);
                        // C0: version 3; C1: time, zero, random bytes
                        final byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
                        c0c1[0] = 3;
                        final byte[] random = new byte[HANDSHAKE_SIZE - 8];
                        new Random().nextBytes(random);
                        System.arraycopy(random, 0, c0c1, 9, random.length);
                        final OutputStream out = transport.getOutputStream();
                        out.write(c0c1, 0, c0c1.length);
                        out.flush();
                        transport.activate();
                    } catch (final Exception e) {
                        fail(e);
                    }
                }
            };
            opener.setDaemon(true);
            opener.start();
        }

        void call(final String name, final Responder responder, final Object[] callArgs) {
            int id = 0;
            if (responder != null) {
                id = calls.allocateId();
                calls.put(new PoolItem(new StreamTag(id), responder));
            }
            sendCommand(commandType(), name, id, null, callArgs);
        }

        /** {@inheritDoc} */
        @Override
        public void onData(final InputStream in, final int length) {
            if (state == STATE_CLOSED) {
                return;
            }
            try {
                if (length > 0) {
                    read(in, length);
                    parse();
                }
                if (state != STATE_CLOSED) {
                    flush();
                }
            } catch (final Exception e) {
                fail(e);
            }
        }

        private void read(final InputStream in, final int length) throws IOException {
            if (inputLength + length > input.length) {
                final byte[] bigger = new byte[Math.max(input.length * 2, inputLength + length)];
                System.arraycopy(input, 0, bigger, 0, inputLength);
                input = bigger;
            }
            int done = 0;
            while (done < length) {
                final int n = in.read(input, inputLength + done, length - done);
                if (n < 0) {
                    throw new EOFException("Connection closed by the server");
                }
                done += n;
            }
            inputLength += length;
            received += length;
        }

        private void parse() throws IOException {
            int position = 0;
            if (!handshaken) {
                // S0, S1 and S2; C2 echoes S1, and the connect command follows it at once
                if (inputLength < 1 + 2 * HANDSHAKE_SIZE) {
                    return;
                }
                final byte[] c2 = new byte[HANDSHAKE_SIZE];
                System.arraycopy(input, 1, c2, 0, HANDSHAKE_SIZE);
                outgoing.add(c2);
                handshaken = true;
                position = 1 + 2 * HANDSHAKE_SIZE;
                sendConnect();
            }
            while (state != STATE_CLOSED) {
                final int used = readChunk(position);
                if (used == 0) {
                    break;
                }
                position += used;
            }
            System.arraycopy(input, position, input, 0, inputLength - position);
            inputLength -= position;

            if (windowSize > 0 && received - acknowledged >= windowSize) {
                acknowledged = received;
                send(CONTROL_CSID, 3, int32((int) received));
            }
        }

        private void sendConnect() {
            final Map<String, Object> config = configuration();
            final Map<String, Object> commandObject = new LinkedHashMap<String, Object>();
            commandObject.put("app", url.getApp());
            commandObject.put("flashVer", config.get("flashVer"));
            commandObject.put("swfUrl", config.get("swfUrl"));
            commandObject.put("tcUrl", tcUrl);
            commandObject.put("fpad", config.get("fpad"));
            commandObject.put("capabilities", config.get("capabilities"));
            commandObject.put("audioCodecs", config.get("audioCodecs"));
            commandObject.put("videoCodecs", config.get("videoCodecs"));
            commandObject.put("videoFunction", config.get("videoFunction"));
            commandObject.put("pageUrl", config.get("pageUrl"));
            commandObject.put("objectEncoding", encoding.value);
            sendCommand(20, "connect", CONNECT_ID, commandObject, args);
        }

        /**
         * Reads one chunk at position of the input.
         * 
         * @return bytes used, 0 if the chunk is not complete yet
         */
        private int readChunk(final int position) throws IOException {
            int p = position;
            if (inputLength - p < 1) {
                return 0;
            }
            final int format = (input[p] & 0xFF) >>> 6;
            int csid = input[p] & 0x3F;
            p += 1;
            if (csid == 0) {
                if (inputLength - p < 1) {
                    return 0;
                }
                csid = 64 + (input[p] & 0xFF);
                p += 1;
            } else if (csid == 1) {
                if (inputLength - p < 2) {
                    return 0;
                }
                csid = 64 + (input[p] & 0xFF) + ((input[p + 1] & 0xFF) << 8);
                p += 2;
            }
            final int headerSize = format == 0 ? 11 : format == 1 ? 7 : format == 2 ? 3 : 0;
            if (inputLength - p < headerSize) {
                return 0;
            }
            ChunkStream stream = chunkStreams.get(csid);
            if (stream == null) {
                stream = new ChunkStream();
                chunkStreams.put(csid, stream);
            }

            int time = 0;
            int length = stream.length;
            int type = stream.type;
            int streamId = stream.streamId;
            if (format <= 2) {
                time = readInt24(input, p);
            }
            if (format <= 1) {
                length = readInt24(input, p + 3);
                type = input[p + 6] & 0xFF;
            }
            if (format == 0) {
                streamId = (input[p + 7] & 0xFF) | (input[p + 8] & 0xFF) << 8 | (input[p + 9] & 0xFF) << 16
                        | (input[p + 10] & 0xFF) << 24;
            }
            p += headerSize;
            // a full timestamp field means a 32-bit timestamp follows, also in the format 3 chunks
            // after it
            final boolean extended = format <= 2 ? time == 0xFFFFFF : stream.extended;
            if (extended) {
                if (inputLength - p < 4) {
                    return 0;
                }
                if (format <= 2) {
                    time = readInt32(input, p);
                }
                p += 4;
            }
            final boolean start = format != 3 || stream.payload == null;
            final int size = Math.min(inChunkSize, start ? length : length - stream.filled);
            if (inputLength - p < size) {
                return 0;
            }

            // the chunk is complete: take over its header
            stream.extended = extended;
            if (format == 0) {
                stream.timestamp = time;
                stream.delta = time;
            } else if (format <= 2) {
                stream.delta = time;
                stream.timestamp += time;
            } else if (start) {
                stream.timestamp += stream.delta;
            }
            stream.length = length;
            stream.type = type;
            stream.streamId = streamId;
            if (start) {
                stream.payload = new byte[length];
                stream.filled = 0;
            }
            System.arraycopy(input, p, stream.payload, stream.filled, size);
            stream.filled += size;
            p += size;
            if (stream.filled == stream.length) {
                final byte[] payload = stream.payload;
                stream.payload = null;
                onMessage(stream.type, payload);
            }
            return p - position;
        }

        private void onMessage(final int type, final byte[] payload) throws IOException {
            switch (type) {
                case 1:
                    // Set Chunk Size
                    inChunkSize = readInt32(payload, 0) & 0x7FFFFFFF;
                    break;
                case 2: {
                    // Abort: drop the message being assembled on that chunk stream
                    final ChunkStream stream = chunkStreams.get(readInt32(payload, 0));
                    if (stream != null) {
                        stream.payload = null;
                    }
                    break;
                }
                case 4:
                    // User Control: a Ping Request (6) is answered with a Ping Response (7)
                    if (((payload[0] & 0xFF) << 8 | (payload[1] & 0xFF)) == 6) {
                        final byte[] response = new byte[6];
                        response[1] = 7;
                        System.arraycopy(payload, 2, response, 2, 4);
                        send(CONTROL_CSID, 4, response);
                    }
                    break;
                case 5:
                    // Window Acknowledgement Size
                    windowSize = readInt32(payload, 0);
                    break;
                case 6: {
                    // Set Peer Bandwidth: answered with the same Window Acknowledgement Size
                    final int size = readInt32(payload, 0);
                    if (size != sentWindowSize) {
                        sentWindowSize = size;
                        send(CONTROL_CSID, 5, int32(size));
                    }
                    break;
                }
                case 20:
                    onCommand(payload, 0);
                    break;
                case 17:
                    // AMF3 command: a format byte, then the same layout as type 20
                    onCommand(payload, 1);
                    break;
                default:
                    // acknowledgements, media, data and shared object messages are not used
                    logger.log(ILogger.DEBUG, "Message of type " + type + " ignored", null);
                    break;
            }
        }

        private void onCommand(final byte[] payload, final int offset) {
            final List<Object> values = new ArrayList<Object>();
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload, offset, payload.length
                        - offset));
                final ReferenceTable references = new ReferenceTable();
                while (in.available() > 0) {
                    values.add(AmfReader.readValue(in, references));
                }
            } catch (final IOException e) {
                logger.log(ILogger.ERROR, "Command cannot be read", e);
                dispatchAsyncError(values.isEmpty() ? null : String.valueOf(values.get(0)), e);
                return;
            }
            if (values.size() < 2 || !(values.get(0) instanceof String)) {
                return;
            }
            final String name = (String) values.get(0);
            final int id = values.get(1) instanceof Number ? ((Number) values.get(1)).intValue() : 0;
            // the command object (index 2) is not used
            final Object[] commandArgs = values.subList(Math.min(3, values.size()), values.size()).toArray();
            final Object first = commandArgs.length > 0 ? commandArgs[0] : null;
            try {
                dispatchCommand(name, id, commandArgs, first);
            } catch (final RuntimeException e) {
                // a failing responder or listener does not end the connection
                logger.log(ILogger.ERROR, "Handling '" + name + "' failed", e);
                dispatchAsyncError(name, e);
            }
        }

        private void dispatchCommand(final String name, final int id, final Object[] commandArgs, final Object first) {
            if ("_result".equals(name) || "_error".equals(name)) {
                onReply("_result".equals(name), id, first);
            } else if ("onStatus".equals(name)) {
                final Map<String, Object> info = toInfo(first);
                final Object code = info.get("code");
                if ("NetConnection.Connect.AppShutdown".equals(code)) {
                    dispatchNetStatus(info);
                    close(status("status", "NetConnection.Connect.Closed", "Application shut down"));
                } else if ("NetConnection.Connect.Closed".equals(code)) {
                    close(info);
                } else {
                    dispatchNetStatus(info);
                }
            } else if ("close".equals(name)) {
                close(status("status", "NetConnection.Connect.Closed", "Closed by the server"));
            } else {
                invoke(name, id, commandArgs);
            }
        }

        private void onReply(final boolean success, final int id, final Object value) {
            if (id == CONNECT_ID && state == STATE_CONNECTING) {
                final Map<String, Object> info = toInfo(value);
                if (success) {
                    // a server that knows only AMF0 answers with objectEncoding 0
                    final Object serverEncoding = info.get("objectEncoding");
                    if (serverEncoding instanceof Number && ((Number) serverEncoding).intValue() == 0) {
                        encoding = ObjectEncoding.AMF0;
                    }
                    timeout.cancel(false);
                    state = STATE_CONNECTED;
                    dispatchNetStatus(info);
                } else {
                    // e.g. NetConnection.Connect.Rejected or .InvalidApp, then Closed
                    dispatchNetStatus(info);
                    close(status("status", "NetConnection.Connect.Closed", "Connection rejected"));
                }
                return;
            }
            final PoolItem item = calls.take(new StreamTag(id));
            if (item == null) {
                return;
            }
            final Responder responder = (Responder) item.value;
            if (success) {
                responder.onResult(value);
            } else {
                responder.onStatus(toInfo(value));
            }
        }

        /**
         * Calls the method of the client object through the configured method invoker. A
         * transaction id above 0 means the server waits for the result.
         */
        private void invoke(final String name, final int id, final Object[] invokeArgs) {
            final IMethodInvoker invoker = (IMethodInvoker) configuration().get("methodInvoker");
            invoker.invoke(client(), name, new IMethodInvoker.ICallback() {
                @Override
                public void onResult(final Object result) {
                    if (id > 0) {
                        sendCommand(commandType(), "_result", id, null, new Object[] { result });
                    }
                }

                @Override
                public void onException(final Exception exception) {
                    dispatchAsyncError(name, exception);
                    if (id > 0) {
                        sendCommand(commandType(), "_error", id, null, new Object[] { status("error",
                                "NetConnection.Call.Failed", String.valueOf(exception)) });
                    }
                }
            }, invokeArgs);
        }

        /**
         * @return message type of the commands after connect: 17 for AMF3, 20 for AMF0
         */
        private int commandType() {
            return encoding == ObjectEncoding.AMF3 ? 17 : 20;
        }

        /**
         * Queues a command: name, transaction id and command object in AMF0, then the arguments
         * in the session's object encoding.
         * 
         * @param type
         *            20, or 17 which puts a format byte first
         */
        private void sendCommand(final int type, final String name, final int id, final Object commandObject,
                final Object[] commandArgs) {
            final boolean amf3 = encoding == ObjectEncoding.AMF3;
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
            final DataOutputStream out = new DataOutputStream(buffer);
            try {
                if (type == 17) {
                    out.write(0);
                }
                final ReferenceTable references = new ReferenceTable();
                AmfWriter.writeValue(out, name, references, objectCreator);
                AmfWriter.writeValue(out, Integer.valueOf(id), references, objectCreator);
                AmfWriter.writeValue(out, commandObject, references, objectCreator);
                for (final Object arg : commandArgs) {
                    if (amf3) {
                        // references disabled: each value stands alone, whichever way the reader
                        // scopes its AMF3 tables
                        Amf3Writer.writeAmf3Value(out, arg, new ReferenceTable(false), objectCreator);
                    } else {
                        AmfWriter.writeValue(out, arg, references, objectCreator);
                    }
                }
            } catch (final IOException e) {
                throw new IllegalArgumentException("Cannot encode '" + name + "': " + e.getMessage(), e);
            }
            send(COMMAND_CSID, type, buffer.toByteArray());
        }

        private void send(final int csid, final int type, final byte[] payload) {
            outgoing.add(chunk(csid, type, 0, payload));
        }

        /**
         * Sends the queued messages in one write.
         */
        private void flush() throws IOException {
            if (!handshaken || outgoing.isEmpty()) {
                return;
            }
            final ByteArrayOutputStream batch = new ByteArrayOutputStream(1024);
            byte[] message;
            while ((message = outgoing.poll()) != null) {
                batch.write(message, 0, message.length);
            }
            final OutputStream out = transport.getOutputStream();
            out.write(batch.toByteArray(), 0, batch.size());
            out.flush();
        }

        /**
         * The attempt failed or the connection was lost: IOError, then
         * "NetConnection.Connect.Failed" before success or ".Closed" after it.
         */
        private void fail(final Exception exception) {
            final int previous;
            synchronized (this) {
                previous = state;
                if (previous == STATE_CLOSED) {
                    return;
                }
                state = STATE_CLOSED;
            }
            final String text = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            logger.log(ILogger.INFO, "Connection to " + tcUrl + " lost: " + text, null);
            dispatchIOError(text);
            if (previous == STATE_CONNECTED) {
                dispatchNetStatus(status("status", "NetConnection.Connect.Closed", text));
            } else {
                dispatchNetStatus(status("error", "NetConnection.Connect.Failed", text));
            }
            release();
        }

        /**
         * Closes the session.
         * 
         * @param info
         *            event to dispatch, null for the default "NetConnection.Connect.Closed"
         */
        void close(final Map<String, Object> info) {
            synchronized (this) {
                if (state == STATE_CLOSED) {
                    return;
                }
                state = STATE_CLOSED;
            }
            // dispatched before the release, which interrupts the poll thread this may run on
            dispatchNetStatus(info != null ? info : status("status", "NetConnection.Connect.Closed", "Connection closed"));
            release();
        }

        private void release() {
            if (timeout != null) {
                timeout.cancel(false);
            }
            try {
                transport.close();
            } catch (final Exception e) {
            }
            executor.shutdownNow();
            calls.clear();
        }
    }
}

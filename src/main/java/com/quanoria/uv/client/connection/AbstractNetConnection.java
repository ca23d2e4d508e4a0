package com.quanoria.uv.client.connection;

import com.quanoria.crypto.support.Hmac;
import com.quanoria.io.BinaryReader;
import com.quanoria.io.ByteArrayInputStream;
import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.support.ObjectCreator;
import com.quanoria.uv.client.INetConnection;
import com.quanoria.uv.internal.crypto.hmac.HmacFactory;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.invoker.support.MethodInvoker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.InflaterInputStream;

/**
 * Abstract net connection that does the following:
 * <ul>
 * <li>stores connection URI
 * <li>stores event listeners in a thread-safe manner
 * <li>defines implementation for proxyType() and proxyType(String) methods
 * <li>defines implementation for objectEncoding() and objectEncoding(ObjectEncoding)
 * methods
 * <li>provides several methods (because listeners field is private) to dispatch
 * events to the listeners
 * </ul>
 * 
 */
public abstract class AbstractNetConnection implements INetConnection {
    /**
     * Defaults to the connection itself, and client(null) restores that, so client() never returns
     * null.
     */
    private Object                                 client           = this;
    /**
     * objectEncoding(null) falls back to AMF0, which need not be this initial value.
     */
    private ObjectEncoding                         objectEncoding   = defaultObjectEncoding;
    /**
     * Always one of the four names accepted by proxyType(String).
     */
    private String                                 proxyType        = "none";                                     // none, HTTP, CONNECT, best
    /**
     * Set by connect(); uri() returns it only while connected() is true.
     */
    private String                                 connectUri       = "";                                         // connection URI
    private Map<String, Object>                    configuration    = null;
    /**
     * Dispatch loops iterate a snapshot, so a listener may add or remove listeners from inside a
     * callback without ConcurrentModificationException. Adding the same listener twice registers
     * it once.
     */
    private Collection<IListener>                  listeners        = new CopyOnWriteArraySet<IListener>();

    /**
     * Creates default configuration.
     * 
     * @see com.quanoria.uv.client.INetConnection#configuration
     */
    public AbstractNetConnection() {
        this(createDefaultConfiguration());
    }

    /**
     * Constructor.
     * 
     * @param configuration
     *            configuration, missing or mistyped values are replaced with the
     *            defaults listed in {@link #checkConfiguration(Map)}
     */
    public AbstractNetConnection(final Map<String, Object> configuration) {
        // Keeps a normalized copy, so later changes to the caller's map are not seen here.
        this.configuration = checkConfiguration(configuration);
    }

    /**
     * Computes the hash and the size of the given SWF file and puts them into
     * <code>info</code> as "swfHash" and "swfSize".
     * 
     * @param info
     * @param file
     * @throws Exception
     */
    protected static void readSwfInfo(final Map<String, Object> info, final File file) throws Exception {
        InputStream is = null;
        final int swfSize;
        final byte[] swfHash;
        try {
            is = new FileInputStream(file);

            final byte header[] = new byte[8];
            is.read(header);

            // Bytes 4..7 of the SWF header hold the file length. swfSize is that header value, not
            // the size of the file on disk, which is smaller for a compressed 'C' file.
            final int size = BinaryReader.readInt32(new ByteArrayInputStream(header, 4), false);

            final Hmac hmac = HmacFactory.create(HmacFactory.SWF_KEY);
            // The hash always starts with 'F', so a compressed file hashes as if it were
            // uncompressed: 'F', then the 7 remaining header bytes, then the inflated body.
            hmac.update((byte) 'F');
            hmac.update(header, 1, 7);

            // Only the body after the 8 header bytes is compressed, and the stream is already past
            // them when the inflater wraps it.
            if (header[0] == 'C'/* compressed */) {
                is = new InflaterInputStream(is);
            }
            final byte buf[] = new byte[8192];
            // InflaterInputStream.available() stays 1 until end of data is reached. The len < 0
            // check covers the read that hits the end.
            while (is.available() > 0) {
                final int len = is.read(buf);
                if (len < 0) {
                    break;
                }
                hmac.update(buf, 0, len);
            }

            swfHash = hmac.digest();
            swfSize = size;
        } finally {
            // Close errors are ignored; by this point the digest is either taken or the read has
            // already failed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final Exception e) {
            }
        }

        // Reached only after a complete read, so any failure above leaves info unchanged.
        info.put("swfHash", swfHash);
        info.put("swfSize", swfSize);
    }

    /**
     * Puts value if value doesn't exist or value type doesn't match.
     * 
     * @param map
     * @param name
     * @param clazz
     * @param value
     */
    private static void putIfTypeMismatch(final Map<String, Object> map, final String name, final Class<?> clazz,
            final Object value) {
        final Object v = map.get(name);
        // Uses an exact class match, not instanceof. Any other type is replaced, so IOTimeout =
        // 50L (a Long) becomes the Integer default 50.
        if (v == null || !v.getClass().equals(clazz)) {
            map.put(name, value);
        }
    }

    /**
     * Checks configuration and returns compatible one.
     * 
     * @param configuration
     *            <ul>
     *            <li>IOTimeout: <code>50</code>
     *            <li>audioCodecs: <code>0xC77</code>
     *            <li>capabilities: <code>15</code>
     *            <li>flashVer: <code>"WIN 10,1,53,64"</code>
     *            <li>fpad: <code>false</code>
     *            <li>handshakeTimeout: <code>30</code>
     *            <li>inactivityTimeout: <code>-1</code>
     *            <li>maxRtmpPacketSize: 2 MB
     *            <li>maxUploadBandwidth: <code>-1</code>
     *            <li>methodInvoker: {@linkplain MethodInvoker}
     *            <li>objectCreator: {@linkplain ObjectCreator}
     *            <li>pageUrl: <code>""</code>
     *            <li>swfUrl: <code>""</code>
     *            <li>videoCodecs: <code>0xFC</code>
     *            <li>videoFunction: <code>0x1</code>
     *            <li>windowAcknowledgementSize: 128 KB
     *            <li>rcvBufSize: 256 KB
     *            <li>sndBufSize: 256 KB
     *            <li>streamBufSize: 512 KB
     *            </ul>
     * @return compatible configuration
     */
    public static Map<String, Object> checkConfiguration(final Map<String, Object> configuration) {
        // Always works on a copy, so the argument is never modified. A null argument yields every
        // default.
        final Map<String, Object> map = configuration == null ? new HashMap<String, Object>() : new HashMap<String, Object>(
                configuration);

        putIfTypeMismatch(map, "IOTimeout", Integer.class, Integer.valueOf(50));

        putIfTypeMismatch(map, "rcvBufSize", Integer.class, Integer.valueOf(256 * 1024 /* bytes */));
        putIfTypeMismatch(map, "sndBufSize", Integer.class, Integer.valueOf(256 * 1024 /* bytes */));
        putIfTypeMismatch(map, "streamBufSize", Integer.class, Integer.valueOf(512 * 1024 /* bytes */));

        putIfTypeMismatch(map, "useHttpUrlConnection", Boolean.class, Boolean.valueOf(false));

        putIfTypeMismatch(map, "enableMediaStreamAbsoluteTimestamp", Boolean.class, Boolean.valueOf(false));
        putIfTypeMismatch(map, "enableRtmptFcsIdent", Boolean.class, Boolean.valueOf(false));
        putIfTypeMismatch(map, "enableAcknowledgementEventNotification", Boolean.class, Boolean.valueOf(false));

        putIfTypeMismatch(map, "handshakeTimeout", Integer.class, Integer.valueOf(30));
        putIfTypeMismatch(map, "inactivityTimeout", Integer.class, Integer.valueOf(-1));

        putIfTypeMismatch(map, "maxRtmpPacketSize", Integer.class, Integer.valueOf(2 * 1024 * 1024/* bytes */));

        putIfTypeMismatch(map, "maxUploadBandwidth", Integer.class, Integer.valueOf(-1));

        putIfTypeMismatch(map, "setFirstMediaFrameRtimeToZero", Boolean.class, Boolean.valueOf(true));

        putIfTypeMismatch(map, "windowAcknowledgementSize", Integer.class, Integer.valueOf(128 * 1024/* bytes */));

        putIfTypeMismatch(map, "fpad", Boolean.class, Boolean.FALSE);
        putIfTypeMismatch(map, "pageUrl", String.class, "");
        putIfTypeMismatch(map, "swfUrl", String.class, "");
        putIfTypeMismatch(map, "flashVer", String.class, "WIN 10,1,53,64"/* eg: "WIN 9,0,124,0" */);
        putIfTypeMismatch(map, "videoCodecs", Integer.class, Integer.valueOf(0xFC));
        putIfTypeMismatch(map, "audioCodecs", Integer.class, Integer.valueOf(0xC77));
        putIfTypeMismatch(map, "videoFunction", Integer.class, Integer.valueOf(0x1));
        putIfTypeMismatch(map, "capabilities", Integer.class, Integer.valueOf(15));

        // Unlike the typed keys above, these three use instanceof, so any implementation of the
        // interface is kept.
        Object object = map.get("methodInvoker");
        if (object == null || !(object instanceof IMethodInvoker)) {
            map.put("methodInvoker", new MethodInvoker());
        }

        object = map.get("objectCreator");
        if (object == null || !(object instanceof IObjectCreator)) {
            map.put("objectCreator", new ObjectCreator());
        }

        object = map.get("logger");
        if (object == null || !(object instanceof ILogger)) {
            map.put("logger", Loggers.createSoLogger(ILogger.ERROR, "Logger"));
        }

        return map;
    }

    /**
     * Creates default configuration.
     * 
     * @return default configuration
     */
    public static Map<String, Object> createDefaultConfiguration() {
        // Starts from an empty map, so every key receives its default.
        final Map<String, Object> map = new HashMap<String, Object>(16);
        return checkConfiguration(map);
    }

    /**
     * Notifies listeners.
     * 
     * @param code
     */
    protected final void dispatchIOError(final String code) {
        // A listener that throws stops delivery to the listeners after it.
        for (final IListener listener : listeners) {
            listener.onIOError(this, code);
        }
    }

    /**
     * Notifies listeners.
     * 
     * @param method
     * @param exception
     */
    protected final void dispatchAsyncError(final String method, final Exception exception) {
        for (final IListener listener : listeners) {
            listener.onAsyncError(this, method, exception);
        }
    }

    /**
     * Notifies listeners.
     * 
     * @param information
     */
    protected final void dispatchNetStatus(final Map<String, Object> information) {
        for (final IListener listener : listeners) {
            listener.onNetStatus(this, information);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addEventListener(final IListener listener) {
        listeners.add(listener);
    }

    /**
     * Notifies listeners.
     * 
     * @param code
     */
    protected final void dispatchSecurityError(final String code) {
        for (final IListener listener : listeners) {
            listener.onSecurityError(this, code);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object client() {
        return client;
    }

    /** {@inheritDoc} */
    @Override
    public void client(final Object client) {
        // null resets the client to this connection.
        this.client = client == null ? this : client;
    }

    /** {@inheritDoc} */
    @Override
    public final Map<String, Object> configuration() {
        return configuration;
    }

    @Override
    public void connect(final String command, final Object... parameters) {
        // Only records the URI for uri(); no connection is opened here.
        this.connectUri = command;
    }

    /** {@inheritDoc} */
    @Override
    public ObjectEncoding objectEncoding() {
        return objectEncoding;
    }

    /** {@inheritDoc} */
    @Override
    public void objectEncoding(final ObjectEncoding objectEncoding) {
        this.objectEncoding = objectEncoding == null ? ObjectEncoding.AMF0 : objectEncoding;
    }

    /** {@inheritDoc} */
    @Override
    public String proxyType() {
        return proxyType;
    }

    /** {@inheritDoc} */
    @Override
    public void proxyType(final String proxyType) {
        // Matching is case-sensitive, so "http" is rejected. null also throws, since equals(null)
        // is false.
        final String knownTypes[] = new String[] { "none", "HTTP", "CONNECT", "best" };
        for (final String knownType : knownTypes) {
            if (knownType.equals(proxyType)) {
                this.proxyType = proxyType;
                return;
            }
        }
        throw new IllegalArgumentException("Proxy type '" + proxyType + "' is not supported!");
    }

    /** {@inheritDoc} */
    @Override
    public void removeEventListener(final IListener listener) {
        listeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public String uri() {
        // Returns null whenever not connected, even after connect() stored a URI.
        return connected() ? connectUri : null;
    }
}

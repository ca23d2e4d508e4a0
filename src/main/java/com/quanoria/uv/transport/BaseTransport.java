package com.quanoria.uv.transport;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters shared by the transports. The parameters are the connection's configuration, see
 * {@link com.quanoria.uv.client.connection.AbstractNetConnection#checkConfiguration(Map)}.
 */
public abstract class BaseTransport {

    /**
     * Body of the RTMPT requests that carry no data.
     */
    protected final byte[]            oneByteBuffer = new byte[1];

    private final String              scheme;

    private final Map<String, Object> parameters;

    protected BaseTransport() {
        this("rtmp", null);
    }

    /**
     * @param scheme
     *            URL scheme served, e.g. "rtmp" or "rtmpt"
     * @param parameters
     *            may be null
     */
    protected BaseTransport(final String scheme, final Map<String, Object> parameters) {
        this.scheme = scheme;
        this.parameters = parameters == null ? new HashMap<String, Object>() : parameters;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * @return the parameters, never null
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Connections are made directly.
     */
    protected Proxy getProxy() {
        return Proxy.NO_PROXY;
    }

    /**
     * @return period of the read task in milliseconds: the "IOTimeout" parameter, 50 by default
     */
    protected long getPollPeriod() {
        final Object value = parameters.get("IOTimeout");
        return value instanceof Integer ? ((Integer) value).intValue() : 50;
    }

    /**
     * @return whether RTMPT sends the /fcs/ident request first ("enableRtmptFcsIdent")
     */
    protected boolean useIdent() {
        return Boolean.TRUE.equals(parameters.get("enableRtmptFcsIdent"));
    }
}

/*
 * Immutable value that splits a media URL into protocol, host, port, app, instance, scope and
 * parameters. parseUrl cuts the string from left to right: it strips the query first, then takes
 * protocol, host and port, then the path. The constructor fills in defaults for a missing host,
 * port or app. equals ignores case and parameters, while toString and getApp rebuild text from the
 * stored parts.
 */
package com.quanoria.uv;

import java.io.Serializable;
import java.util.Locale;

/**
 * URL of the form: protocol:[//host][:port]/app/[instance[/scope]][?parameters]
 * The URL is parsed by this class.
 */
public final class UrlInfo implements Serializable {

    private static final long serialVersionUID = 1;

    public final String protocol;

    public final String host;

    public final int port;

    public final String app;

    public final String instance;

    /**
     * Scope keeps its leading '/', because parseUrl cuts it from the slash on; getApp and toString
     * append it without adding another.
     */
    public final String scope;

    /**
     * Text after the first '?', without the '?' itself; null when the URL had none.
     */
    public final String parameters;

    public UrlInfo(String protocol, String host, int port, String app) {
        this(protocol, host, port, app, null, null, null);
    }

    public UrlInfo(String protocol, String host, int port, String app, String instance, String scope,
            String parameters) {
        // Protocol is the only required part; the others get defaults below or may stay null.
        if (protocol == null) {
            throw new IllegalArgumentException("Parameter 'protocol' is null");
        }
        this.protocol = protocol;
        this.host = host == null ? "localhost" : host;
        // A zero or negative port means unset and falls back to 1935, so a stored port is always
        // positive.
        this.port = port > 0 ? port : 1935;
        this.app = app == null ? "" : app;
        this.instance = instance;
        this.scope = scope;
        this.parameters = parameters;
    }

    public UrlInfo(String protocol, String host, String app) {
        // Passing port 0 selects the default 1935.
        this(protocol, host, 0, app);
    }

    public static UrlInfo parseUrl(String url) throws IllegalArgumentException {
        return parseUrl(url, 1935);
    }

    public static UrlInfo parseUrl(String url, int defaultPort) throws IllegalArgumentException {
        String protocol = null;
        String host = null;
        int port = defaultPort;
        String app = null;
        String instance = null;
        String scope = null;
        String parameters = null;

        // remove parameters, if any
        {
            // The query is split off first, so any ':' or '/' inside the parameters never reaches
            // the path parsing below.
            final int x = url.indexOf('?');

            if (x >= 0) {
                parameters = url.substring(x + 1);
                url = url.substring(0, x);
            }
        }

        // Any failure inside is turned into an IllegalArgumentException. Examples are a missing
        // ':' (indexOf gives -1 and substring throws), a string ending right after "protocol:"
        // (charAt throws), or a non-numeric port.
        try {
            // read patterns: 1) "protocol:"; 2) "//host"; 3)":port"; 4)"/"
            int pos = 0; // position in URL string

            // read protocol
            {
                int x = url.indexOf(':');

                protocol = url.substring(0, x);
                pos = x + 1; // +1 for ':'
            }

            // read host name, if any
            if (url.charAt(pos) == '/' && url.charAt(pos + 1) == '/') {
                int x = pos + 2;
                int t = x;
                // find the first host terminator
                x = url.indexOf(':', x);
                t = url.indexOf('/', t);
                if (x < 0) {
                    x = t;
                } else {
                    if (t >= 0) {
                        x = Math.min(x, t);
                    }
                }
                host = url.substring(pos + 2, x);
                pos = x;
            }

            // read port, if any
            if (url.charAt(pos) == ':') {
                // A port must be followed by '/'; otherwise x is -1 and substring throws. In the
                // example above, port is parsed from "80" and pos moves to the '/' at 14.
                int x = url.indexOf('/', pos + 1);

                port = Integer.parseInt(url.substring(pos + 1, x));
                pos = x;
            }

            {
                // From here on, url holds only the path, such as "/live".
                url = url.substring(pos);
            }

            // finally read "/" prepended application, instance and scope names
            if (url.startsWith("/")) {
                // For "/app/inst/a/b", x is 4 and y is 9, giving app "app", instance "inst" and
                // scope "/a/b". Everything after the instance, slashes included, becomes the
                // scope.
                final int x = url.indexOf('/', 1);

                if (x >= 0) {
                    app = url.substring(1, x);

                    final int y = url.indexOf('/', 1 + x);

                    if (y >= 0) {
                        instance = url.substring(1 + x, y);
                        scope = url.substring(y);
                    } else {
                        instance = url.substring(1 + x);
                    }
                } else {
                    app = url.substring(1);
                }
            } else {
                // Without a leading '/', the whole remainder is the app. For example, "rtmp:live"
                // gives app "live", and the constructor then supplies host "localhost".
                app = url;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Parameter url has wrong format. "
                            + "Please use: 'protocol:[//host][:port]/app/[instance[/scope]][?parameters]' "
                            + "format");
        }

        return new UrlInfo(protocol, host, port, app, instance, scope, parameters);
    }

    /**
     * Two URLs are equal if their ports are equal and their protocol, host, app, instance
     * and scope are equal ignoring case; parameters are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof UrlInfo)) {
            return false;
        }
        final UrlInfo that = (UrlInfo) object;

        if (!this.protocol.equalsIgnoreCase(that.protocol)) {
            return false;
        }
        if (!this.host.equalsIgnoreCase(that.host)) {
            return false;
        }
        if (this.port != that.port) {
            return false;
        }
        if (!this.app.equalsIgnoreCase(that.app)) {
            return false;
        }
        // Instance and scope may be null, and null only matches null.
        if (this.instance == null) {
            if (that.instance != null) {
                return false;
            }
        } else {
            if (!this.instance.equalsIgnoreCase(that.instance)) {
                return false;
            }
        }
        if (this.scope == null) {
            if (that.scope != null) {
                return false;
            }
        } else {
            if (!this.scope.equalsIgnoreCase(that.scope)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds the part after the port, without the leading '/'. The order is app, then
     * "/instance" plus scope (scope only when an instance exists), then "?parameters", for example
     * "live/inst/a?x=1".
     */
    public String getApp() {
        StringBuffer outcome = new StringBuffer(128);

        outcome.append(this.app);

        if (this.instance != null) {
            outcome.append("/").append(this.instance);

            if (this.scope != null) {
                outcome.append(this.scope);
            }
        }

        if (this.parameters != null) {
            outcome.append("?").append(this.parameters);
        }

        return outcome.toString();
    }

    @Override
    public int hashCode() {
        // Hashes only protocol and port, a subset of what equals compares. Lower-casing uses
        // Locale.ROOT so the default locale does not change the result.
        return protocol.toLowerCase(Locale.ROOT).hashCode() + port;
    }

    /**
     * Returns the URL in a string format.
     */
    @Override
    public String toString() {
        StringBuffer outcome = new StringBuffer(128);

        outcome.append(this.protocol).append(":");

        if (this.host != null) {
            outcome.append("//").append(this.host);
        }
        if (this.port > 0) {
            outcome.append(":").append(this.port);
        }

        outcome.append("/").append(this.app);

        if (this.instance != null) {
            outcome.append("/").append(this.instance);

            if (this.scope != null) {
                outcome.append(this.scope);
            }
        }

        if (this.parameters != null) {
            outcome.append("?").append(this.parameters);
        }

        return outcome.toString();
    }

}

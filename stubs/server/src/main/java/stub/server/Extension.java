// Stand-in for the app's servers: a part started with the HTTP side (e.g. the RTMP server).
package stub.server;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Found with java.util.ServiceLoader (META-INF/services/stub.server.Extension) and started by Main
 * before Jetty starts, so it can add servlets (e.g. RTMPT) to the context and open its own ports.
 */
public interface Extension {
	void start(ServletContextHandler context) throws Exception;
}

// Stand-in for the app's servers: starts the HTTP side (pages, files, BlazeDS remoting) and the extensions.
package stub.server;

import flex.messaging.HttpFlexSession;
import flex.messaging.MessageBrokerServlet;

import java.util.ServiceLoader;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Starts an embedded Jetty server on Config.HOST and Config.HTTP_PORT with a single root context
 * that serves BlazeDS remoting, file uploads, fixed pages and files. The context is filled first,
 * then each Extension found by ServiceLoader gets it, and only then is the server started. start
 * returns the running server, and main blocks on it until it stops.
 */
public final class Main {

	private Main() {
	}

	/**
	 * join blocks until the server stops, so main only returns after a stop; callers that need the
	 * server handle use start instead.
	 */
	public static void main(String[] args) throws Exception {
		start().join();
	}

	public static Server start() throws Exception {
		Server server = new Server();
		ServerConnector http = new ServerConnector(server);
		http.setHost(Config.HOST);
		http.setPort(Config.HTTP_PORT);
		server.addConnector(http);

		// SESSIONS gives the context the session handler that the timeout and the HttpFlexSession
		// listener below depend on.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// The app's AMF URL is <base>//<app>/messagebroker/amf: "//" becomes "/".
		context.setCompactPath(true);
		// services-config.xml is read from here as /WEB-INF/flex/services-config.xml
		context.setBaseResource(Resource.newClassPathResource("/webroot"));
		// The servlet API counts this in seconds, so a session idle for two minutes expires.
		context.getSessionHandler().setMaxInactiveInterval(120);
		context.addEventListener(new HttpFlexSession());

		ServletHolder broker = new ServletHolder(new MessageBrokerServlet());
		broker.setInitParameter("services.configuration.file", "/WEB-INF/flex/services-config.xml");
		// A positive init order loads the broker when the server starts rather than on the first
		// request, so errors in services-config.xml surface at startup.
		broker.setInitOrder(1);
		context.addServlet(broker, "/messagebroker/*");

		ServletHolder upload = new ServletHolder(new Web.Upload());
		// Without a multipart config, the Upload servlet could not read request parts; parts are
		// spooled to the JVM temp directory, and both upload paths share this one holder.
		upload.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(upload, "/FileUploadServlet");
		context.addServlet(upload, "/CommonFileUploadServlet");
		context.addServlet(Web.HostInfo.class, "/hostInfo.xml");
		context.addServlet(Web.ApkVersion.class, "/softDown/apkversion.xml");
		context.addServlet(Web.Apk.class, "/softDown/prokf.apk");
		context.addServlet(Outbox.Inbox.class, "/outbox");
		// Under servlet mapping rules, exact paths such as this one win over the *.jsp mapping
		// below, so this page never reaches Web.Page.
		context.addServlet(AgentEnable.class, "/agentEnable.jsp");
		context.addServlet(stub.server.beans.RestPwdManager.Page.class, "/resetPwd.jsp");
		context.addServlet(Web.ValidateCode.class, "/validateCode.jsp");
		context.addServlet(Web.HeadIcon.class, "/getHeadIcon");
		context.addServlet(Ocr.class, "/rest/2.0/ocr/v1/*");
		context.addServlet(Web.JsCode.class, "/jsCode");
		context.addServlet(Talk.class, "/" + stub.server.beans.AgentService.CHAT_FILE);
		context.addServlet(Console.class, "/agentAdd.jsp");
		context.addServlet(Money.ArtificialPay.class, "/workflow/artificialPay");
		context.addServlet(Web.Page.class, "/preauth");
		context.addServlet(Web.Page.class, "*.html");
		context.addServlet(Web.Page.class, "*.jsp");
		// The empty pattern matches only the context root itself, while "/" below is the default
		// servlet that takes every path nothing else matched.
		context.addServlet(Web.Page.class, "");
		context.addServlet(Web.Files.class, "/");

		// Extensions run one after another on this thread, before setHandler and start; an
		// exception thrown by any of them aborts start.
		for (Extension e : ServiceLoader.load(Extension.class)) {
			e.start(context);
		}
		server.setHandler(context);
		server.start();
		System.out.println("stub server: http " + Config.base());
		return server;
	}
}

// Stand-in for the app's servers: the RTMP push channel, on its own port and tunnelled through HTTP (RTMPT).
package stub.server.rtmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import stub.server.Config;
import stub.server.Extension;
import stub.server.State;

/** rtmp://HOST:RTMP_PORT/RTMP_APP and rtmpt://HOST:HTTP_PORT/RTMP_APP (POST /open/1, /idle|send|close/id/seq). */
public final class Rtmp implements Extension {

	@Override
	public void start(ServletContextHandler context) throws Exception {
		Im.start();
		ServerSocket server = new ServerSocket(Config.RTMP_PORT, 50, InetAddress.getByName(Config.HOST));
		thread("rtmp accept", () -> {
			while (true) {
				Socket s = server.accept();
				thread("rtmp " + s.getPort(), () -> serve(s));
			}
		});
		ServletHolder rtmpt = new ServletHolder(new Tunnels());
		for (String command : new String[] {"open", "idle", "send", "close"}) {
			context.addServlet(rtmpt, "/" + command + "/*");
		}
	}

	private interface Body {
		void run() throws Exception;
	}

	private static void thread(String name, Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				// the connection has ended
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket s) throws IOException {
		Conn c = new Conn() {
			@Override
			protected void write(byte[] bytes) throws IOException {
				s.getOutputStream().write(bytes);
				s.getOutputStream().flush();
			}

			@Override
			protected void end() {
				try {
					s.close();
				} catch (IOException e) {
					// closed already
				}
			}
		};
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				c.feed(buf, n);
			}
		} finally {
			c.close();
		}
	}

	/** An RTMPT session: what the server writes waits for the client's next request. */
	private static final class Tunnel extends Conn {
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		private int interval = 1;
		private volatile long seen = System.currentTimeMillis();

		@Override
		protected void write(byte[] bytes) {
			synchronized (pending) {
				pending.write(bytes, 0, bytes.length);
			}
		}

		@Override
		protected void end() {
		}

		/** The answer body: the poll interval byte (1 after data, growing while idle), then the waiting bytes. */
		byte[] take() {
			synchronized (pending) {
				seen = System.currentTimeMillis();
				interval = pending.size() > 0 ? 1 : Math.min(interval + 1, 0x21);
				byte[] b = new byte[1 + pending.size()];
				b[0] = (byte) interval;
				System.arraycopy(pending.toByteArray(), 0, b, 1, pending.size());
				pending.reset();
				return b;
			}
		}
	}

	private static final class Tunnels extends HttpServlet {
		private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();

		Tunnels() {
			// a client gone without /close is dropped after 30 s without requests
			thread("rtmpt reaper", () -> {
				while (true) {
					Thread.sleep(5000);
					tunnels.entrySet().removeIf(e -> {
						boolean gone = System.currentTimeMillis() - e.getValue().seen > 30000;
						if (gone) {
							e.getValue().close();
						}
						return gone;
					});
				}
			});
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String[] path = req.getRequestURI().split("/");
			byte[] body = req.getInputStream().readAllBytes();
			byte[] answer;
			if (path[1].equals("open")) {
				String id = State.newId().substring(0, 10);
				tunnels.put(id, new Tunnel());
				answer = (id + "\n").getBytes();
			} else {
				Tunnel t = path.length > 2 ? tunnels.get(path[2]) : null;
				if (t == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				if (path[1].equals("close")) {
					tunnels.remove(path[2]);
					t.close();
					answer = new byte[] {0};
				} else {
					if (path[1].equals("send")) {
						t.feed(body, body.length);
					}
					answer = t.take();
				}
			}
			resp.setContentType("application/x-fcs");
			resp.setContentLength(answer.length);
			resp.getOutputStream().write(answer);
		}
	}
}

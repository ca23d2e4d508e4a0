// Stand-in for the app's servers: the SMS and e-mail gateway. What it sends is kept per receiver (a
// mobile number or an e-mail address), and the receiver's phone or mailbox reads it at /outbox?to=.
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class Outbox {

	private static final Map<String, List<String>> sent = new ConcurrentHashMap<>();

	private Outbox() {
	}

	public static void send(String to, String text) {
		List<String> l = sent.computeIfAbsent(to.trim().toLowerCase(), k -> new ArrayList<>());
		synchronized (l) {
			l.add(text);
		}
	}

	/** GET /outbox?to=: the texts sent to one receiver, oldest first, one a line. */
	public static class Inbox extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String to = req.getParameter("to");
			List<String> l = to == null ? null : sent.get(to.trim().toLowerCase());
			resp.setContentType("text/plain;charset=UTF-8");
			if (l != null) {
				synchronized (l) {
					for (String text : l) {
						resp.getWriter().println(text);
					}
				}
			}
		}
	}
}

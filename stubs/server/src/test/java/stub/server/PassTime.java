// Test code for the stand-in server: lets an account's days go by, so a test can reach the end of its
// valid period. The server itself never moves its clock; run.sh loads this only for a test run
// (PROKF_TEST_HOOKS=1).
package stub.server;

import flex.messaging.io.amf.ASObject;

import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** POST /passTime: userName and days; the account's valid period (its main publish point) moves that many days back. */
public class PassTime extends HttpServlet implements Extension {

	@Override
	public void start(ServletContextHandler context) {
		context.addServlet(PassTime.class, "/passTime");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String result = "FAIL";
		synchronized (State.LOCK) {
			State.Account a = State.account(req.getParameter("userName"));
			ASObject mpp = a == null ? null : State.mainPublishPoint(a.agentId);
			if (mpp != null) {
				long days = Long.parseLong(req.getParameter("days")) * 24 * 3600 * 1000;
				for (String k : new String[]{"startTime", "endTime"}) {
					mpp.put(k, new Date(((Date) mpp.get(k)).getTime() - days));
				}
				result = "ok";
			}
		}
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(result);
	}
}

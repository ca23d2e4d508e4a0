// Test code for the stand-in server: plays the payment service that tells the server an order was
// paid. The server itself never pays; run.sh loads this only for a test run (PROKF_TEST_HOOKS=1).
package stub.server;

import flex.messaging.io.amf.ASObject;

import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The payment service's notice that an order was paid (POST /payNotify): orderNo (the out_trade_no,
 * prepay id or USDT transaction hash of the order) and result "SUCCESS". Credits the order's money once.
 */
public class PayNotify extends HttpServlet implements Extension {

	@Override
	public void start(ServletContextHandler context) {
		context.addServlet(PayNotify.class, "/payNotify");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String result;
		synchronized (State.LOCK) {
			ASObject o = State.get("PayOrder", req.getParameter("orderNo"));
			if (o == null) {
				result = "FAIL";
			} else {
				if ("SUCCESS".equals(req.getParameter("result")) && !Boolean.TRUE.equals(o.get("paid"))) {
					o.put("paid", true);
					Money.credit((String) o.get("agentId"), ((Number) o.get("money")).floatValue(), o.get("payType") + "充值", "1");
				}
				result = "SUCCESS";
			}
		}
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(result);
	}
}

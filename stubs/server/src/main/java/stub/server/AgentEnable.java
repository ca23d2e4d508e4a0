// Stand-in for the app's servers: the company's web console, where the account holder disables or enables an agent.
package stub.server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stub.server.State.Account;

/**
 * POST agentEnable.jsp (adminUser, adminPwd: the account holder; userName: an agent of the holder's
 * company; enable: "1" or "0"). A disabled agent can no longer log in. Answers "ok" or the reason.
 */
public class AgentEnable extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain;charset=UTF-8");
		synchronized (State.LOCK) {
			Account admin = State.account(req.getParameter("adminUser"));
			Account a = State.account(req.getParameter("userName"));
			if (admin == null || !admin.password.equals(req.getParameter("adminPwd")) || a == null) {
				resp.getWriter().print("userErr");
				return;
			}
			if (!State.agent(admin.agentId).get("publishPointId").equals(State.agent(a.agentId).get("publishPointId"))) {
				resp.getWriter().print("notAgentOfCompany");
				return;
			}
			a.enable = "1".equals(req.getParameter("enable"));
			resp.getWriter().print("ok");
		}
	}
}

// Stand-in for the app's servers: the company's web console, where the account holder adds agents.
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stub.server.State.Account;
import stub.server.beans.PublishPointManger;

/**
 * POST agentAdd.jsp (adminUser, adminPwd: the account holder; userName, pwd, agentName: the new
 * agent's login). The agent is registered as the app registers (PublishPointManger.mobileUserRegist)
 * and then moved into the holder's company, so both are colleagues. Answers "ok" or the reason.
 */
public class Console extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(addAgent(req.getParameter("adminUser"), req.getParameter("adminPwd"), req.getParameter("userName"),
				req.getParameter("pwd"), req.getParameter("agentName")));
	}

	static String addAgent(String adminUser, String adminPwd, String userName, String pwd, String agentName) {
		synchronized (State.LOCK) {
			Account admin = State.account(adminUser);
			if (admin == null || !admin.password.equals(adminPwd)) {
				return "userErr";
			}
			Map<String, Object> r = new PublishPointManger().mobileUserRegist(userName, pwd);
			if (!"success".equals(r.get("errorInfo"))) {
				return String.valueOf(r.get("errorInfo"));
			}
			Account a = State.account(userName);
			ASObject agent = State.agent(a.agentId);
			ASObject pp = State.remove("PublishPoint", (String) agent.get("publishPointId"));
			State.remove("MainPublishPoint", (String) pp.get("mainPublishPointId"));
			agent.put("publishPointId", State.agent(admin.agentId).get("publishPointId"));
			if (agentName != null && !agentName.isEmpty()) {
				agent.put("agentName", agentName);
			}
			a.company = admin.company;
			a.trial = admin.trial;
			return "ok";
		}
	}
}

// Stand-in for the app's servers: the remoting destination "restPwdManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stub.server.Config;
import stub.server.Outbox;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

/**
 * A forgotten password is reset through a one-time link mailed to the account's address: a
 * ResetPwd record (keyed by its code) names the account; the page resetPwd.jsp?code= takes the new
 * password.
 */
public class RestPwdManager {

	/** Mails a reset link to the account whose login name (or e-mail) is email. code "ok" or "noUser". */
	public Map<String, Object> createResetPwd(String email) {
		Account a = State.account(email);
		if (a == null) {
			for (ASObject agent : State.list("Agent", x -> email != null && email.trim().equalsIgnoreCase((String) x.get("email")))) {
				a = State.accountOfAgent((String) agent.get("id"));
			}
		}
		if (a == null) {
			return Wire.map("code", "noUser");
		}
		ASObject reset = new ASObject();
		reset.put("_userName", a.userName);
		String code = (String) State.put("ResetPwd", reset).get("id");
		Outbox.send(email, "密码重置：" + Config.base() + "/resetPwd.jsp?code=" + code);
		return Wire.map("code", "ok");
	}

	/** resetPwd.jsp?code=: GET shows the form, POST (pwd) sets the new password and uses the link up. */
	public static class Page extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (State.get("ResetPwd", req.getParameter("code")) == null) {
				resp.setStatus(404);
				page(resp, "<p>链接已失效</p>");
				return;
			}
			page(resp, "<form method=\"post\"><input type=\"password\" name=\"pwd\"><button type=\"submit\">重置密码</button></form>");
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String pwd = req.getParameter("pwd");
			synchronized (State.LOCK) {
				ASObject reset = State.get("ResetPwd", req.getParameter("code"));
				Account a = reset == null ? null : State.account((String) reset.get("_userName"));
				if (a == null) {
					resp.setStatus(404);
					page(resp, "<p>链接已失效</p>");
					return;
				}
				if (pwd == null || !PublishPointManger.PWD.matcher(pwd).matches()) {
					page(resp, "<p>密码须以字母开头，含数字，8到16位</p>");
					return;
				}
				a.password = pwd;
				a.failCount = 0;
				a.lockedUntil = 0;
				State.remove("ResetPwd", (String) reset.get("id"));
			}
			page(resp, "<p>密码已重置</p>");
		}

		private static void page(HttpServletResponse resp, String body) throws IOException {
			resp.setContentType("text/html;charset=UTF-8");
			PrintWriter w = resp.getWriter();
			w.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>重置密码</title></head><body><h1>重置密码</h1>"
					+ body + "</body></html>");
		}
	}
}

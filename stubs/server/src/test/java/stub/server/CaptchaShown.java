// Test code for the stand-in server: what the user reads off the captcha picture the app shows
// (GET /captchaShown answers the code last drawn, or nothing). run.sh loads this only for a test run
// (PROKF_TEST_HOOKS=1).
package stub.server;

import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CaptchaShown extends HttpServlet implements Extension {

	@Override
	public void start(ServletContextHandler context) {
		context.addServlet(CaptchaShown.class, "/captchaShown");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String code = State.validateCode;
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(code == null ? "" : code);
	}
}

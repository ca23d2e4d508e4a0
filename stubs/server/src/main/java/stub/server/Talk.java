// Stand-in for the app's servers: the web-chat page a visitor talks to an agent on (the links ChatCodeActivity hands out).
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.ajax.JSON;

import stub.server.beans.AgentService;
import stub.server.beans.CustomerService;

/**
 * talk.htm?xtid=&lt;agentId&gt; (that agent) or ?talkid=&lt;mainPublishPointId&gt; (an agent of the company,
 * one connected first), with visitorId (a new one when missing, then carried by the form). Each load
 * is a page view of the visitor (CustomerService.visit). The page lists the messages of the visit
 * (the visitor's and the agent's replies, whose pushes to the visitor it takes over) and a form
 * posting msg to the same address. A posted message is kept as a ChatMsg of the visit and pushed
 * to the agent: connectRequest before the visitor's first message of a visit, then
 * acceptWebMobileChatMsg.
 */
public class Talk extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		talk(req, resp, null);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		talk(req, resp, req.getParameter("msg"));
	}

	private static void talk(HttpServletRequest req, HttpServletResponse resp, String msg) throws IOException {
		String xtid = req.getParameter("xtid");
		String talkid = req.getParameter("talkid");
		ASObject agent = xtid != null ? State.agent(xtid) : agentOf(talkid);
		if (agent == null) {
			resp.sendError(404);
			return;
		}
		String link = xtid != null ? "xtid=" + xtid : "talkid=" + talkid;
		String visitorId = req.getParameter("visitorId");
		String ip = req.getRemoteAddr();
		String id = CustomerService.visit((String) agent.get("publishPointId"), (String) agent.get("id"),
				visitorId == null || visitorId.isEmpty() ? State.newId() : visitorId, ip, req.getRequestURL() + "?" + link,
				"在线客服", req.getHeader("Referer"));
		ASObject customer = State.get("Customer", id);
		String agentId = (String) customer.get("agentId");
		List<ASObject> visits = State.list("VisitInfo", v -> id.equals(v.get("_customerId")));
		ASObject visit = visits.get(visits.size() - 1);
		if (msg != null && !msg.trim().isEmpty()) {
			say(customer, State.agent(agentId), visits, msg, req);
		}
		// the agent's replies to the visitor are on the page, from the visit's messages, as the HTML the app sends
		// (the visitor's own text is escaped)
		Push.take(id);

		StringBuilder body = new StringBuilder();
		body.append("<p>").append(Web.esc(State.agent(agentId).get("agentName"))).append("</p>");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (ASObject m : State.list("ChatMsg", m -> visit.get("id").equals(m.get("_visitInfoId")))) {
			body.append("<p><b>").append(Web.esc(m.get("senderName"))).append("</b> ")
					.append(time.format((Date) m.get("msgTime"))).append("<br>").append(id.equals(m.get("senderId")) ? Web.esc(text(m)) : text(m)).append("</p>");
		}
		body.append("<form method=\"post\" action=\"").append(AgentService.CHAT_FILE).append("?").append(Web.esc(link))
				.append("\"><input type=\"hidden\" name=\"visitorId\" value=\"").append(Web.esc(id))
				.append("\"><input name=\"msg\"> <button type=\"submit\">发送</button></form>");
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>在线客服</title></head><body><h1>在线客服</h1>"
				+ body + "</body></html>");
	}

	/** What a message says: a text (mediaType 4) is the app's {content, isgif} (isgif: a sticker), others as sent. */
	private static Object text(ASObject m) {
		if (Wire.num(m.get("mediaType")) != 4) {
			return m.get("msg");
		}
		Map<?, ?> t = (Map<?, ?>) JSON.parse(String.valueOf(m.get("msg")));
		return Boolean.TRUE.equals(t.get("isgif")) ? "[表情]" : t.get("content");
	}

	/** An agent of the company's publish points, one connected now if there is. */
	private static ASObject agentOf(String mainPublishPointId) {
		List<ASObject> agents = State.list("Agent", a -> {
			ASObject pp = State.get("PublishPoint", (String) a.get("publishPointId"));
			return pp != null && mainPublishPointId != null && mainPublishPointId.equals(pp.get("mainPublishPointId"));
		});
		for (ASObject a : agents) {
			if (State.online.contains(a.get("id"))) {
				return a;
			}
		}
		return agents.isEmpty() ? null : agents.get(0);
	}

	private static void say(ASObject customer, ASObject agent, List<ASObject> visits, String msg, HttpServletRequest req) {
		ASObject visit = visits.get(visits.size() - 1);
		String id = (String) customer.get("id");
		String agentId = (String) agent.get("id");
		Object pp = agent.get("publishPointId");
		synchronized (State.LOCK) {
			boolean first = State.list("ChatMsg", m -> visit.get("id").equals(m.get("_visitInfoId")) && id.equals(m.get("senderId"))).isEmpty();
			ASObject m = Wire.bean("ChatMsg");
			m.put("senderId", id);
			m.put("senderName", customer.get("customerName"));
			// as the app files a visitor's message (ImClient.acceptWebMobileChatMsg: senderType 4)
			m.put("senderType", "4");
			m.put("senderPublishPointId", pp);
			m.put("acceptorId", agentId);
			m.put("accepterType", 0);
			m.put("mediaType", 0);
			m.put("msg", msg);
			m.put("msgTime", new Date());
			m.put("_msgId", State.newId());
			m.put("_visitInfoId", visit.get("id"));
			State.put("ChatMsg", m);
			if (first) {
				List<ASObject> views = State.list("SiteVisit", s -> id.equals(s.get("_customerId")));
				ASObject view = views.get(views.size() - 1);
				long today = views.stream().filter(s -> System.currentTimeMillis() - ((Date) s.get("visitTime")).getTime() < 24 * 3600 * 1000L).count();
				String ua = req.getHeader("User-Agent");
				// connectRequest(publishId, uid, map{sender, acceptor, customer, isOnline, isConnect, place, ip, ...})
				Push.call(agentId, "connectRequest", pp, agentId, Wire.map("sender", id, "acceptor", List.of(agentId),
						"customer", Wire.copy(customer), "isOnline", "1", "isConnect", "1", "place", visit.get("area"),
						"ip", visit.get("ip"), "pageTitle", view.get("pageTitle"), "pageUrl", view.get("pageUrl"),
						"pageReferrer", view.get("srcPageUrl"), "searchKeyWord", "",
						"visitInfoCount", String.valueOf(visits.size()),
						"todayVisitCount", String.valueOf(today), "isMobile", ua != null && ua.contains("Mobile") ? "1" : "0"));
			}
			// acceptWebMobileChatMsg(id, publishId, uid, msg): the text encoded as the app's CoderUtils.toUNICODE
			Push.call(agentId, "acceptWebMobileChatMsg", id, pp, agentId, URLEncoder.encode(msg.replace(" ", "%20"), StandardCharsets.UTF_8));
		}
	}
}

// Stand-in for the app's servers: the remoting destination "customerService".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.Push;
import stub.server.State;
import stub.server.Wire;

/**
 * Web visitors are Customer records (owned by the agent serving them, "agentId"); each visit is a
 * VisitInfo ("_customerId", "_agentId"), each page they open a SiteVisit ("_publishPointId",
 * "_hostName", "_customerId"). Chat messages to a customer carry the visit's id ("_visitInfoId").
 */
public class CustomerService {

	/** Page views further apart than this start a new visit. */
	static final long VISIT_GAP = 30 * 60 * 1000L;

	/** Where an address is: the stand-in only knows its own machine. */
	static String area(String ip) {
		return "127.0.0.1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip) ? "本机" : "未知地区";
	}

	/** A message body as the app sends it (URL-encoded, spaces as %20 first) made plain text. */
	static String plain(String msg) {
		if (msg == null) {
			return null;
		}
		try {
			return java.net.URLDecoder.decode(msg.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8").replace("%20", " ");
		} catch (Exception e) {
			return msg;
		}
	}

	/** The latest visit of a customer, or null. */
	static ASObject lastVisit(String customerId) {
		List<ASObject> l = State.list("VisitInfo", v -> customerId != null && customerId.equals(v.get("_customerId")));
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/**
	 * A visitor's browser opened pageUrl on a site carrying the publish point's web-chat code: the
	 * page view is kept, the visitor becomes (or stays) a customer of the publish point's agent, and
	 * the agent is told the visitor is online (ImClient.acceptWebMobileClientOnline). Answers the
	 * visitor's id.
	 */
	public static String visit(String publishPointId, String visitorId, String ip, String pageUrl, String pageTitle,
			String srcPageUrl) {
		return visit(publishPointId, null, visitorId, ip, pageUrl, pageTitle, srcPageUrl);
	}

	/** As above; a new visitor is served by agentId (null: the publish point's first agent). */
	public static String visit(String publishPointId, String agentId, String visitorId, String ip, String pageUrl,
			String pageTitle, String srcPageUrl) {
		List<ASObject> agents = State.list("Agent", a -> publishPointId != null && publishPointId.equals(a.get("publishPointId"))
				&& (agentId == null || agentId.equals(a.get("id"))));
		if (agents.isEmpty()) {
			return null;
		}
		Date now = new Date();
		String place = area(ip);
		synchronized (State.LOCK) {
			ASObject customer = State.get("Customer", visitorId);
			if (customer == null) {
				ASObject agent = agents.get(0);
				customer = Wire.bean("Customer");
				customer.put("id", visitorId);
				customer.put("customerName", "客户(" + place + ")");
				customer.put("sex", "0");
				customer.put("age", 0);
				customer.put("area", place);
				customer.put("agentId", agent.get("id"));
				customer.put("publishPointId", publishPointId);
				customer.put("sourceType", 0);
				customer.put("creatTime", now);
				State.put("Customer", customer);
			}
			String customerId = (String) customer.get("id");
			ASObject agent = State.agent((String) customer.get("agentId"));
			ASObject visit = lastVisit(customerId);
			if (visit == null || now.getTime() - ((Date) visit.get("_lastTime")).getTime() > VISIT_GAP) {
				visit = Wire.bean("VisitInfo");
				visit.put("agentName", agent.get("agentName"));
				visit.put("area", place);
				visit.put("ip", ip);
				visit.put("visitTime", now);
				visit.put("visitTimeCount", 0L);
				visit.put("_customerId", customerId);
				visit.put("_agentId", agent.get("id"));
				State.put("VisitInfo", visit);
			}
			visit.put("_lastTime", now);
			visit.put("visitTimeCount", (now.getTime() - ((Date) visit.get("visitTime")).getTime()) / 1000);

			ASObject sv = Wire.bean("SiteVisit");
			sv.put("ip", ip);
			sv.put("country", place);
			sv.put("pageTitle", pageTitle);
			sv.put("pageUrl", pageUrl);
			sv.put("srcPageUrl", srcPageUrl);
			sv.put("visitTime", now);
			sv.put("_publishPointId", publishPointId);
			sv.put("_hostName", SiteVisitManager.hostName(pageUrl));
			sv.put("_customerId", customerId);
			State.put("SiteVisit", State.newId(), sv);

			long todayCount = State.list("SiteVisit", s -> customerId.equals(s.get("_customerId"))
					&& now.getTime() - ((Date) s.get("visitTime")).getTime() < 24 * 3600 * 1000L).size();
			// acceptWebMobileClientOnline(id, publishId, uid, pageUrl, pageTitle, place, ip, todayCount, searchKeyword, isMobile)
			Push.call((String) agent.get("id"), "acceptWebMobileClientOnline", customerId, publishPointId, agent.get("id"),
					pageUrl, pageTitle, place, ip, String.valueOf(todayCount), "", "0");
			return customerId;
		}
	}

	/** The agent's customers connected now (the RTMP part keeps State.online). */
	public List<String> checkSiteVisitor(String agentId) {
		List<String> l = new ArrayList<>();
		for (ASObject c : State.list("Customer", c -> agentId != null && agentId.equals(c.get("agentId")))) {
			if (State.online.contains(c.get("id"))) {
				l.add((String) c.get("id"));
			}
		}
		return l;
	}

	/** Customers of params.agentId whose name and area contain the given texts, newest first. */
	public ASObject getCustomerList(int start, int limit, Map<String, Object> params) {
		String agentId = Wire.str(params.get("agentId"));
		String name = Wire.str(params.get("customerName"));
		String area = Wire.str(params.get("area"));
		List<ASObject> l = State.list("Customer", c -> agentId != null && agentId.equals(c.get("agentId"))
				&& contains(c.get("customerName"), name) && contains(c.get("area"), area));
		Collections.reverse(l);
		return Wire.page(Wire.copies(l), start, limit);
	}

	private static boolean contains(Object value, String part) {
		return part == null || part.isEmpty() || (value != null && value.toString().contains(part));
	}

	/** One customer of agentId, or null. */
	public ASObject getCustomer(String customerId, String agentId) {
		ASObject c = State.get("Customer", customerId);
		return c != null && c.get("agentId").equals(agentId) ? Wire.copy(c) : null;
	}

	/** Keeps the customer as sent; a customer needs a name. Answers the stored customer. */
	public ASObject saveOrUpdateCustomer(Map<String, Object> customer) {
		if (Wire.str(customer.get("customerName")) == null || customer.get("customerName").toString().trim().isEmpty()) {
			throw new MessageException("customerName is empty");
		}
		synchronized (State.LOCK) {
			ASObject c = State.get("Customer", Wire.str(customer.get("id")));
			if (c == null) {
				c = Wire.bean("Customer");
				c.put("creatTime", new Date());
			}
			for (String k : new String[]{"id", "customerName", "sex", "area", "company", "jobs", "email", "phone",
					"mobileNum", "loginName", "headImgUrl", "agentId", "publishPointId"}) {
				if (customer.get(k) != null) {
					c.put(k, customer.get(k).toString());
				}
			}
			if (c.get("sex") == null) {
				c.put("sex", "0");
			}
			c.put("age", Wire.num(customer.get("age")));
			c.put("sourceType", Wire.num(customer.get("sourceType")));
			return Wire.copy(State.put("Customer", c));
		}
	}

	/** The visits of params.customerId, newest first. */
	public ASObject getVisitInfoList(int start, int limit, Map<String, Object> params) {
		String customerId = Wire.str(params.get("customerId"));
		List<ASObject> l = State.list("VisitInfo", v -> customerId != null && customerId.equals(v.get("_customerId")));
		Collections.reverse(l);
		return Wire.page(Wire.copies(l), start, limit);
	}

	/** The chat messages of one visit, oldest first. */
	public List<ASObject> getChatMsgByVisitInfoId(String agentId, String visitInfoId) {
		return Wire.copies(State.list("ChatMsg", m -> visitInfoId != null && visitInfoId.equals(m.get("_visitInfoId"))));
	}
}

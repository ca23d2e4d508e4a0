// Stand-in for the app's servers: the wallet (balance and records), payment orders, the operator's payment settings and its manual top-up desk.
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


/**
 * The balance belongs to the company account: one MainAgent record (moneyCount, payPwd,
 * alipayAccount; server-only "_recommendCode" and its owner "_recommendUserName") per MainPublishPoint,
 * kept in table "MainAgent" under the MainPublishPoint's id. Every change goes through
 * {@link #credit} / {@link #charge}, which also write the record the wallet screens list:
 * "IncomeRecord" (comeMoney, createDateTime, remarktext, type "0" red packet / "1" other; "_agentId"),
 * "PayRecord" (consumerMoney, createTime, notes; "_userName"),
 * "RecommendCodeRecord" (comeMoney, remarktext, useDateTime; "_userName" of the code's owner),
 * "UserWithDraw" (createTime, moneys, status "0" failed / "1" done / "2" processing; "_userId").
 *
 * Top-ups are "PayOrder" records (orderNo, agentId, money, payType, paid). The payment services'
 * stand-ins never pay, and the server has no way to mark an order paid: only the tests, playing the
 * payment service, add one (stubs/server/src/test: the /payNotify notice).
 */
public final class Money {

	/** Codes of the top-up ways offered: 0 Alipay, 2 WeChat Pay, 4 manual, 1 USDT. */
	public static final String PAY_CONFIG = "0,2,4,1";
	/** Fee on a withdrawal, as a fraction of the amount. */
	public static final String WITHDRAW_SERVICE_CHARGE = "0.006";
	/** Share of a plan purchase paid to the owner of the referral code used. */
	public static final float RECOMMEND_COMMISSION = 0.1f;
	public static final String USDT_ADDRESS = "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE";
	public static final String USDT_NET = "TRC20";
	public static final String ALIPAY_APP_ID = "2021000000000000";
	public static final String ALIPAY_PID = "2088000000000000";
	public static final String WX_PARTNER_ID = "1600000000";
	/** Agent numbers of the manual top-up desk. */
	public static final String ARTIFICIAL_AGENTS = "kf01,kf02";

	/** The wallet of the agent's company, made empty on first use; null for an unknown agent. */
	public static ASObject mainAgent(String agentId) {
		ASObject mpp = State.mainPublishPoint(agentId);
		if (mpp == null) {
			return null;
		}
		synchronized (State.LOCK) {
			ASObject ma = State.get("MainAgent", (String) mpp.get("id"));
			if (ma == null) {
				ma = Wire.bean("MainAgent");
				ma.put("moneyCount", 0f);
				ma.put("payPwd", "");
				ma.put("alipayAccount", "");
				State.put("MainAgent", (String) mpp.get("id"), ma);
			}
			return ma;
		}
	}

	/** The wallet whose referral code is code, or null. */
	public static ASObject byRecommendCode(String code) {
		List<ASObject> l = State.list("MainAgent", m -> code != null && code.equalsIgnoreCase((String) m.get("_recommendCode")));
		return l.isEmpty() ? null : l.get(0);
	}

	public static float balance(ASObject mainAgent) {
		return ((Number) mainAgent.get("moneyCount")).floatValue();
	}

	/** Rounds to cents. */
	public static float cents(double money) {
		return Math.round(money * 100) / 100f;
	}

	/** Adds money to the agent's company wallet and lists it in the agent's income records. */
	public static void credit(String agentId, float money, String remarktext, String type) {
		synchronized (State.LOCK) {
			ASObject ma = mainAgent(agentId);
			ma.put("moneyCount", cents(balance(ma) + money));
			ASObject r = Wire.bean("IncomeRecord");
			r.put("comeMoney", money);
			r.put("createDateTime", new Date());
			r.put("remarktext", remarktext);
			r.put("type", type);
			r.put("_agentId", agentId);
			State.put("IncomeRecord", r);
		}
	}

	/**
	 * Takes money from the agent's company wallet and lists it in the agent's payment records;
	 * false (nothing taken) when the balance is short.
	 */
	public static boolean charge(String agentId, float money, String notes) {
		synchronized (State.LOCK) {
			ASObject ma = mainAgent(agentId);
			if (ma == null || balance(ma) < money) {
				return false;
			}
			ma.put("moneyCount", cents(balance(ma) - money));
			ASObject r = Wire.bean("PayRecord");
			r.put("consumerMoney", money);
			r.put("createTime", new Date());
			r.put("notes", notes);
			r.put("_userName", State.agent(agentId).get("userName"));
			State.put("PayRecord", r);
			return true;
		}
	}

	/** True when the company has a fund password and pwd is it. */
	public static boolean checkPayPwd(ASObject mainAgent, String pwd) {
		String set = (String) mainAgent.get("payPwd");
		return set != null && !set.isEmpty() && set.equals(pwd);
	}

	/** A page (newest first) of the records of a table that match, as the app's maps. */
	public static ASObject page(String table, Predicate<ASObject> p, int start, int limit) {
		List<ASObject> l = State.list(table, p);
		Collections.reverse(l);
		List<Map<String, Object>> maps = new ArrayList<>();
		for (ASObject o : l) {
			maps.add(new HashMap<>(Wire.copy(o)));
		}
		return Wire.page(maps, start, limit);
	}

	/** A new unpaid top-up order of the agent. */
	public static ASObject newOrder(String agentId, float money, String payType, String orderNo) {
		ASObject o = Wire.bean("PayOrder");
		o.put("orderNo", orderNo == null ? State.newId() : orderNo);
		o.put("agentId", agentId);
		o.put("money", money);
		o.put("payType", payType);
		o.put("paid", false);
		o.put("createTime", new Date());
		return State.put("PayOrder", (String) o.get("orderNo"), o);
	}

	/**
	 * workflow/artificialPay?xtid=&message=: the manual top-up desk of one of its agents (404 for
	 * another). GET shows the user's request ready to send; POST (content) hands it to that agent as
	 * an ArtificialPay record (_xtid, content, createTime). With showTitleBar=0 the page leaves its
	 * title to the app's title bar. Nothing is paid here: the desk tops up by hand.
	 */
	public static class ArtificialPay extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			page(req, resp, "<form method=\"post\"><textarea name=\"content\">" + Web.esc(req.getParameter("message"))
					+ "</textarea><button type=\"submit\">发送</button></form>");
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String content = req.getParameter("content");
			if (desk(req) < 0 || content == null || content.trim().isEmpty()) {
				doGet(req, resp);
				return;
			}
			ASObject r = new ASObject();
			r.put("_xtid", req.getParameter("xtid"));
			r.put("content", content.trim());
			r.put("createTime", new Date());
			State.put("ArtificialPay", r);
			page(req, resp, "<p>" + Web.esc(content.trim()) + "</p><p>已发送</p>");
		}

		/** The place of the page's agent (xtid) in the desk, from 0; -1 when it is not the desk's. */
		private static int desk(HttpServletRequest req) {
			return Arrays.asList(ARTIFICIAL_AGENTS.split(",")).indexOf(req.getParameter("xtid"));
		}

		private static void page(HttpServletRequest req, HttpServletResponse resp, String body) throws IOException {
			int n = desk(req);
			if (n < 0) {
				resp.sendError(404);
				return;
			}
			resp.setContentType("text/html;charset=UTF-8");
			resp.getWriter().print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>人工充值</title></head><body>"
					+ ("0".equals(req.getParameter("showTitleBar")) ? "" : "<h1>人工充值</h1>") + "<p>人工客服" + (n + 1) + "</p>"
					+ body + "</body></html>");
		}
	}
}

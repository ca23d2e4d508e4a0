// Stand-in for the app's servers: everything it knows, held in memory and built from what the app sends.
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Records are the wire objects themselves (ASObjects typed by the app's bean class, see Wire), kept
 * in one table per bean name ("Agent", "ChatGroup", "CmsItem", ...) keyed by id, in insertion order.
 * Keys starting with "_" are the server's own (owner ids and the like) and are dropped by
 * Wire.copy, through which every answer goes. Hold LOCK while changing several tables together.
 */
public final class State {

	public static final Object LOCK = new Object();

	/** Failed logins before the captcha is asked for, and before the account is locked. */
	public static final int CAPTCHA_AFTER = 3;
	public static final int MAX_TRY = 5;
	public static final long LOCK_MILLIS = 30 * 60 * 1000L;

	/** A login name with its password and the server's rules for it. */
	public static final class Account {
		public String userName;
		public String password;
		public String agentId;
		public String company;
		public String communityId;
		public boolean enable = true;
		/** Registered through the app: its valid period is a trial (ends with infoCode "3"). */
		public boolean trial = true;
		public int failCount;
		public long lockedUntil;
	}

	/** What agentService.onLineRtmp issued; the RTMP part checks a connect against it. */
	public static final class RtmpLogin {
		public final String agentId;
		public final String publishPointId;
		public final String rtmpPassword;

		RtmpLogin(String agentId, String publishPointId, String rtmpPassword) {
			this.agentId = agentId;
			this.publishPointId = publishPointId;
			this.rtmpPassword = rtmpPassword;
		}
	}

	/** Login name (lower case) to account. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** Token handed out at login (sent back as ?token= on every AMF URL) to agent id. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Agent id to the RTMP login issued by onLineRtmp. */
	public static final Map<String, RtmpLogin> rtmpLogins = new ConcurrentHashMap<>();
	/** Agent ids with a live RTMP connection (kept by the RTMP part). */
	public static final Set<String> online = ConcurrentHashMap.newKeySet();
	/** Stored files by URL path, e.g. /chatTranFile/x.jpg, /getCommonFile/y.png. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Code of the captcha last drawn by validateCode.jsp (null once used). */
	public static volatile String validateCode;

	private static final Map<String, Map<String, ASObject>> tables = new ConcurrentHashMap<>();

	/** The one app site: main server, user server and every other site of the app at once. */
	public static final ASObject site = Wire.bean("AppSite");

	static {
		site.put("id", "1");
		site.put("siteAddress", Config.base());
		site.put("domainAddress", Config.base());
		site.put("webServicePwd", newId());
		site.put("maxCount", 1000);
		site.put("communityMaxCount", 500);
		put("AppSite", site);
	}

	private State() {
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The table of a bean name; iterate it only while synchronized on it (or use list). */
	public static Map<String, ASObject> table(String bean) {
		return tables.computeIfAbsent(bean, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	public static ASObject get(String bean, String id) {
		return id == null ? null : table(bean).get(id);
	}

	/** Stores o under its "id", giving it a new id first if it has none. */
	public static ASObject put(String bean, ASObject o) {
		if (o.get("id") == null || "".equals(o.get("id"))) {
			o.put("id", newId());
		}
		return put(bean, (String) o.get("id"), o);
	}

	public static ASObject put(String bean, String key, ASObject o) {
		table(bean).put(key, o);
		return o;
	}

	public static ASObject remove(String bean, String id) {
		return id == null ? null : table(bean).remove(id);
	}

	/** The stored records of a bean name that match, in insertion order. */
	public static List<ASObject> list(String bean, Predicate<ASObject> p) {
		Map<String, ASObject> t = table(bean);
		List<ASObject> l = new ArrayList<>();
		synchronized (t) {
			for (ASObject o : t.values()) {
				if (p.test(o)) {
					l.add(o);
				}
			}
		}
		return l;
	}

	public static Account account(String userName) {
		return userName == null ? null : accounts.get(userName.trim().toLowerCase());
	}

	public static Account accountOfAgent(String agentId) {
		for (Account a : accounts.values()) {
			if (a.agentId.equals(agentId)) {
				return a;
			}
		}
		return null;
	}

	public static ASObject agent(String agentId) {
		return get("Agent", agentId);
	}

	public static ASObject agentByUserName(String userName) {
		Account a = account(userName);
		return a == null ? null : agent(a.agentId);
	}

	/** The MainPublishPoint (company account with its valid period) an agent belongs to. */
	public static ASObject mainPublishPoint(String agentId) {
		ASObject agent = agent(agentId);
		ASObject pp = agent == null ? null : get("PublishPoint", (String) agent.get("publishPointId"));
		return pp == null ? null : get("MainPublishPoint", (String) pp.get("mainPublishPointId"));
	}

	public static boolean expired(Account a) {
		ASObject mpp = mainPublishPoint(a.agentId);
		return mpp == null || ((Date) mpp.get("endTime")).before(new Date());
	}

	/** Agent id of a token handed out at login, or null. */
	public static String agentOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Agent id of the token on the URL of the AMF call being served, or null. */
	public static String callerAgentId() {
		return agentOfToken(flex.messaging.FlexContext.getHttpRequest().getParameter("token"));
	}

	public static RtmpLogin newRtmpLogin(String agentId, String publishPointId) {
		RtmpLogin l = new RtmpLogin(agentId, publishPointId, newId());
		rtmpLogins.put(agentId, l);
		return l;
	}

	/** True when an RTMP connect carries what onLineRtmp last issued to agentId. */
	public static boolean checkRtmp(String agentId, String publishPointId, String rtmpPassword) {
		RtmpLogin l = agentId == null ? null : rtmpLogins.get(agentId);
		return l != null && l.publishPointId.equals(publishPointId) && l.rtmpPassword.equals(rtmpPassword);
	}

	/** Checks and uses up the last captcha code (case ignored). */
	public static synchronized boolean useValidateCode(String code) {
		boolean ok = validateCode != null && validateCode.equalsIgnoreCase(code);
		validateCode = null;
		return ok;
	}

	public static Date daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}

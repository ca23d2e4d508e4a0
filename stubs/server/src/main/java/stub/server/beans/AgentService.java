// Stand-in for the app's servers: the remoting destination "agentService" (user server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.List;
import java.util.Map;

import stub.server.Config;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

public class AgentService {

	/** An agent for an answer, its onLine taken from the RTMP connections. */
	static ASObject agentOut(ASObject agent) {
		ASObject a = Wire.copy(agent);
		a.put("onLine", State.online.contains(agent.get("id")) ? "1" : "0");
		return a;
	}

	/** Countries, provinces (of 中国) and cities: N_CITYID/S_CITYNAME, N_PROVID/S_PROVNAME rows. */
	static {
		String[][] countries = {{"1", "中国"}, {"2", "美国"}, {"3", "日本"}};
		for (String[] c : countries) {
			State.put("Country", c[0], area("N_CITYID", c[0], "S_CITYNAME", c[1]));
		}
		String[][] provinces = {{"11", "北京"}, {"44", "广东"}, {"33", "浙江"}};
		for (String[] p : provinces) {
			State.put("Province", p[0], area("N_PROVID", p[0], "S_PROVNAME", p[1]));
		}
		String[][] cities = {{"1101", "北京", "11"}, {"4401", "广州", "44"}, {"4403", "深圳", "44"}, {"3301", "杭州", "33"}, {"3302", "宁波", "33"}};
		for (String[] c : cities) {
			ASObject city = area("N_CITYID", c[0], "S_CITYNAME", c[1]);
			city.put("N_PROVID", Integer.valueOf(c[2]));
			State.put("City", c[0], city);
		}
	}

	private static ASObject area(String idKey, String id, String nameKey, String name) {
		ASObject a = new ASObject();
		a.put(idKey, Integer.valueOf(id));
		a.put(nameKey, name);
		return a;
	}

	private static final java.util.regex.Pattern BAD_NAME = java.util.regex.Pattern.compile("[<>&\"']");

	/** The agent of a company (publish point) whose bound mobile number this is, or null. */
	static ASObject mobileOwner(String publishPointId, String mobile) {
		List<ASObject> l = State.list("Agent", a -> publishPointId != null && publishPointId.equals(a.get("publishPointId"))
				&& mobile != null && mobile.equals(a.get("mobileNumber")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** Saves the profile fields of agent; "nameerr" for an empty name or one with markup characters. */
	public String edit(Map<String, Object> in) {
		ASObject agent = State.agent(Wire.str(in.get("id")));
		String name = Wire.str(in.get("agentName"));
		if (agent == null) {
			return "noUser";
		}
		if (name == null || name.trim().isEmpty() || BAD_NAME.matcher(name).find()) {
			return "nameerr";
		}
		synchronized (State.LOCK) {
			for (String k : new String[]{"agentName", "realName", "sex", "qq", "email", "phoneNumber", "signature"}) {
				agent.put(k, Wire.str(in.get(k)));
			}
			for (String k : new String[]{"age", "countryId", "provinceId", "cityId"}) {
				agent.put(k, Wire.num(in.get(k)));
			}
		}
		return "sucess";
	}

	/** Stores the head image at the path the app chose (agent.headImg, served from there). errCode "1" saved. */
	public Map<String, Object> saveHeadImgEx(Map<String, Object> in, byte[] img, Object unused) {
		ASObject agent = State.agent(Wire.str(in.get("id")));
		String headImg = Wire.str(in.get("headImg"));
		if (agent == null || headImg == null || img == null || img.length == 0) {
			return Wire.map("errCode", "0", "msg", "头像保存失败");
		}
		State.files.put("/" + headImg, img);
		agent.put("headImg", headImg);
		return Wire.map("errCode", "1", "msg", "");
	}

	/** The agent's country, province and city rows (null where none is set). */
	public Map<String, Object> getAgentPlace(String agentId) {
		ASObject agent = State.agent(agentId);
		if (agent == null) {
			return null;
		}
		return Wire.map("country", State.get("Country", Wire.str(agent.get("countryId"))),
				"province", State.get("Province", Wire.str(agent.get("provinceId"))),
				"city", State.get("City", Wire.str(agent.get("cityId"))));
	}

	public List<ASObject> getCountryList() {
		return State.list("Country", c -> true);
	}

	public List<ASObject> getProvinceList() {
		return State.list("Province", p -> true);
	}

	public List<ASObject> getCityList(int provinceId) {
		return State.list("City", c -> Integer.valueOf(provinceId).equals(c.get("N_PROVID")));
	}

	/** code "true" changed, else "pwdnull", "pwderror" (not the password rule), "oldpwdnull", "oldpwderror". */
	public Map<String, Object> editPwdByOldPwd(String agentId, String newPwd, String oldPwd) {
		synchronized (State.LOCK) {
			Account a = State.accountOfAgent(agentId);
			String code;
			if (newPwd == null || newPwd.isEmpty()) {
				code = "pwdnull";
			} else if (!PublishPointManger.PWD.matcher(newPwd).matches()) {
				code = "pwderror";
			} else if (oldPwd == null || oldPwd.isEmpty()) {
				code = "oldpwdnull";
			} else if (a == null || !a.password.equals(oldPwd)) {
				code = "oldpwderror";
			} else {
				a.password = newPwd;
				code = "true";
			}
			return Wire.map("code", code);
		}
	}

	/**
	 * Binds the mobile number the agent validated (mobileValidateManager): "sucess", "mobileSame"
	 * when another agent of its company has it, "validateFail" without a validated code.
	 */
	public String bindMobileNumber(String agentId, String mobile) {
		synchronized (State.LOCK) {
			ASObject agent = State.agent(agentId);
			ASObject v = mobile == null ? null : State.get("MobileValidate", mobile);
			if (agent == null || v == null || !agentId.equals(v.get("_agentId")) || !Boolean.TRUE.equals(v.get("_validated"))) {
				return "validateFail";
			}
			if (mobileOwner((String) agent.get("publishPointId"), mobile) != null) {
				return "mobileSame";
			}
			State.remove("MobileValidate", mobile);
			agent.put("mobileNumber", mobile);
			return "sucess";
		}
	}

	/**
	 * Login step 3. infoCode: "0" usable, "1" valid period over, "2" disabled, "3" trial period over.
	 * Null for an unknown name.
	 */
	public Map<String, Object> loadMobileLoginInfo(String userName, String version) {
		Account a = State.account(userName);
		if (a == null) {
			return null;
		}
		String infoCode = !a.enable ? "2" : State.expired(a) ? (a.trial ? "3" : "1") : "0";
		return Wire.map("infoCode", infoCode, "agent", agentOut(State.agent(a.agentId)),
				"agentex", Wire.copy(State.get("AgentEX", a.agentId)),
				"workflowaddress", State.site.get("domainAddress") + "/workflow");
	}

	/** Colleagues (same publish point) and their groups, friends and friend groups of agentId. */
	public Map<String, Object> getChatAgentAndFriendForMobile(String agentId) {
		ASObject me = State.agent(agentId);
		String pp = me == null ? null : (String) me.get("publishPointId");
		List<ASObject> agents = State.list("Agent", a -> pp != null && pp.equals(a.get("publishPointId")) && !agentId.equals(a.get("id")));
		agents.replaceAll(AgentService::agentOut);
		return Wire.map("agentList", agents,
				"groupList", Wire.copies(State.list("AgentGroup", g -> pp != null && pp.equals(g.get("publishPointId")))),
				"friendAgentList", Wire.copies(State.list("FriendAgent", f -> agentId.equals(f.get("agentId")))),
				"friendGroupList", Wire.copies(State.list("FriendGroup", g -> agentId.equals(g.get("_agentId")))));
	}

	/**
	 * The publish point and where its web-chat lives: the script's server (localWebAddress), the
	 * chat page's server (directConnectAdd, the stand-in itself; mainSiteAdd the same) and the
	 * chat page's file name.
	 */
	public Map<String, Object> getPublishPointAndLocalWebAddressByMobile(String publishPointId) {
		ASObject pp = State.get("PublishPoint", publishPointId);
		if (pp == null) {
			return null;
		}
		return Wire.map("publishPoint", Wire.copy(pp), "localWebAddress", State.site.get("siteAddress"),
				"directConnectAdd", State.site.get("domainAddress"), "mainSiteAdd", State.site.get("domainAddress"),
				"chatfilename", CHAT_FILE);
	}

	/** File name of the web-chat page (the "connect file" a site may also host itself). */
	public static final String CHAT_FILE = "talk.htm";

	/** The agent with its AgentEX (welcome words, answer timeout). */
	public Map<String, Object> getAgentAndEx(String agentId) {
		ASObject agent = State.agent(agentId);
		if (agent == null) {
			return null;
		}
		return Wire.map("agent", agentOut(agent), "agentex", Wire.copy(State.get("AgentEX", agentId)));
	}

	/**
	 * Saves the welcome words (agent onLineWords, offLineWords) and the answer timeout and its
	 * message (AgentEX). "1" saved, "nameerr" a text holds markup (&lt; or &gt;), "0" unknown agent.
	 */
	public String editAgentAndEX(Map<String, Object> agent, Map<String, Object> agentEX) {
		ASObject a = State.agent(Wire.str(agent.get("id")));
		ASObject ex = a == null ? null : State.get("AgentEX", (String) a.get("id"));
		if (ex == null) {
			return "0";
		}
		String on = Wire.str(agent.get("onLineWords"));
		String off = Wire.str(agent.get("offLineWords"));
		String msg = Wire.str(agentEX.get("answerTimeOutMsg"));
		for (String t : new String[]{on, off, msg}) {
			if (t != null && (t.contains("<") || t.contains(">"))) {
				return "nameerr";
			}
		}
		synchronized (State.LOCK) {
			a.put("onLineWords", on);
			a.put("offLineWords", off);
			ex.put("answerTimeOut", Wire.num(agentEX.get("answerTimeOut")));
			ex.put("answerTimeOutMsg", msg);
		}
		return "1";
	}

	/** Whether the agent is alerted when a site visitor comes online (1 or 0). */
	public void updateSiteVisitOnlineAlert(String agentId, int alert) {
		ASObject ex = State.get("AgentEX", agentId);
		if (ex == null) {
			throw new flex.messaging.MessageException("no agent " + agentId);
		}
		ex.put("siteVisitOnlineAlert", alert);
	}

	/** The agent of a login name (an item's author, to chat with), or null. */
	public ASObject getAgentByUserName(String userName) {
		ASObject agent = State.agentByUserName(userName);
		return agent == null ? null : agentOut(agent);
	}

	/** Issues the RTMP host and a fresh password for the agent's push connection. */
	public Map<String, Object> onLineRtmp(String agentId) {
		ASObject agent = State.agent(agentId);
		Account a = State.accountOfAgent(agentId);
		if (agent == null || a == null) {
			return Wire.map("success", false, "msg", "用户不存在", "errCode", "noUser");
		}
		if (!a.enable) {
			return Wire.map("success", false, "msg", "账户已被禁用", "errCode", "disable");
		}
		if (State.expired(a)) {
			return Wire.map("success", false, "msg", "账户已过期", "errCode", "timeout");
		}
		State.RtmpLogin login = State.newRtmpLogin(agentId, (String) agent.get("publishPointId"));
		ASObject host = Wire.bean("RtmpHost");
		host.put("id", "1");
		host.put("ipAddress", Config.HOST);
		host.put("port", Config.RTMP_PORT);
		host.put("appName", Config.RTMP_APP);
		host.put("maxConnectSize", 1000);
		host.put("onLineCount", State.online.size());
		host.put("rtmpPassword", login.rtmpPassword);
		host.put("enable", "1");
		host.put("httpPort", Config.HTTP_PORT);
		host.put("hostName", Config.HOST);
		return Wire.map("success", true, "rtmpHost", host, "msg", "", "errCode", "");
	}

	/**
	 * Keeps the push token of the signed-in agent's device and the push system it comes from
	 * ("emui", "miui", "oppo", or "android" with the app's own connection id).
	 */
	public void saveDeviceToken(String agentId, String system, String deviceToken) {
		ASObject agent = State.agent(agentId);
		if (agent == null || !agentId.equals(State.callerAgentId())) {
			throw new flex.messaging.MessageException("not the signed-in agent: " + agentId);
		}
		if (deviceToken == null || deviceToken.isEmpty()) {
			throw new flex.messaging.MessageException("no device token");
		}
		agent.put("_deviceSystem", system);
		agent.put("_deviceToken", deviceToken);
		System.out.println("stub server: agentService.saveDeviceToken " + agentId + " " + system + " " + deviceToken);
	}

	/** Notes which of the company's apps ("kefu": this one) the signed-in agent uses. */
	public void updateAppCode(String appCode) {
		ASObject agent = State.agent(State.callerAgentId());
		if (agent == null) {
			throw new flex.messaging.MessageException("not signed in");
		}
		agent.put("_appCode", appCode);
	}

	/** The company account and wallet of a login name (wallet screens). */
	public Map<String, Object> getPublishPointAndMainByUserName(String userName) {
		Account a = State.account(userName);
		ASObject ma = a == null ? null : stub.server.Money.mainAgent(a.agentId);
		if (ma == null) {
			return null;
		}
		return Wire.map("mainPublishPoint", Wire.copy(State.mainPublishPoint(a.agentId)), "mainAgent", Wire.copy(ma));
	}

	/** A publish point and its company account (valid period). */
	public Map<String, Object> getPublishPointAndMain(String publishPointId) {
		ASObject pp = State.get("PublishPoint", publishPointId);
		if (pp == null) {
			return null;
		}
		return Wire.map("mainPublishPoint", Wire.copy(State.get("MainPublishPoint", (String) pp.get("mainPublishPointId"))),
				"publishPoint", Wire.copy(pp));
	}
}

// Stand-in for the app's servers: the remoting destination "publishPointManger" (main server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stub.server.Config;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

public class PublishPointManger {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** A letter first, at least one digit, 8 to 16 characters (the rule the app states). */
	private static final Pattern PWD = Pattern.compile("^[a-zA-Z](?=.*\\d).{7,15}$");

	/** The address the user server is reached at now. */
	public String getEnableSiteAddress() {
		return (String) State.site.get("siteAddress");
	}

	/**
	 * Registers a login name (an e-mail address): a company account (MainPublishPoint with a trial
	 * valid period, PublishPoint), its agent with AgentEX, and the agent's first friend group.
	 */
	public Map<String, Object> mobileUserRegist(String userName, String pwd) {
		userName = userName == null ? "" : userName.trim();
		if (!EMAIL.matcher(userName).matches()) {
			return Wire.map("errorInfo", "emailError");
		}
		if (pwd == null || !PWD.matcher(pwd).matches()) {
			return Wire.map("errorInfo", "createFail");
		}
		synchronized (State.LOCK) {
			if (State.account(userName) != null) {
				return Wire.map("errorInfo", "sameEmail");
			}
			Date now = new Date();
			ASObject mpp = Wire.bean("MainPublishPoint");
			mpp.put("startTime", now);
			mpp.put("endTime", State.daysFromNow(Config.VALID_DAYS));
			State.put("MainPublishPoint", mpp);
			ASObject pp = Wire.bean("PublishPoint");
			pp.put("mainPublishPointId", mpp.get("id"));
			State.put("PublishPoint", pp);

			String name = userName.substring(0, userName.indexOf('@'));
			ASObject agent = Wire.bean("Agent");
			agent.put("userName", userName);
			agent.put("agentName", name);
			agent.put("realName", "");
			agent.put("sex", "");
			agent.put("age", 0);
			agent.put("countryId", 0);
			agent.put("provinceId", 0);
			agent.put("cityId", 0);
			agent.put("qq", "");
			agent.put("email", userName);
			agent.put("phoneNumber", "");
			agent.put("mobileNumber", "");
			agent.put("headImg", null);
			agent.put("headIcon", null);
			agent.put("signature", "");
			agent.put("publishPointId", pp.get("id"));
			agent.put("isAgent", "1");
			agent.put("agentState", 0);
			agent.put("noteName", "");
			agent.put("onLine", "0");
			agent.put("onLineWords", "");
			agent.put("offLineWords", "");
			agent.put("httpAdd", State.site.get("siteAddress"));
			agent.put("hostId", State.site.get("id"));
			State.put("Agent", agent);
			String agentId = (String) agent.get("id");

			ASObject ex = Wire.bean("AgentEX");
			ex.put("agentId", agentId);
			ex.put("mobileFirstLoginTime", null);
			ex.put("smsToColleague", 0);
			ex.put("smgToFriend", 0);
			ex.put("smsToCustomer", 0);
			ex.put("smsCountMonth", 0);
			ex.put("allowSendAllMobile", 0);
			ex.put("smsOlineService", 0);
			ex.put("useRobot", 0);
			ex.put("smsIsDefault", "1");
			ex.put("leaveWords", "您好，我现在有事不在，一会再和您联系。");
			ex.put("busyWords", "忙碌中，稍候回复您。");
			ex.put("disturbWords", "工作中，请勿打扰。");
			ex.put("onlineStateToSiteVisitor", "1");
			ex.put("answerTimeOut", 30);
			ex.put("answerTimeOutMsg", "我正在为您准备资料，请稍等");
			ex.put("siteVisitOnlineAlert", 1);
			State.put("AgentEX", agentId, ex);

			ASObject fg = Wire.bean("FriendGroup");
			fg.put("groupName", "我的好友");
			fg.put("_agentId", agentId);
			State.put("FriendGroup", fg);

			Account a = new Account();
			a.userName = userName;
			a.password = pwd;
			a.agentId = agentId;
			a.company = name;
			State.accounts.put(userName.toLowerCase(), a);
		}
		return Wire.map("errorInfo", "success");
	}

	/**
	 * Login step 1: checks the password; after CAPTCHA_AFTER failures the captcha code too, after
	 * MAX_TRY failures the name is locked for a while. On success hands out a token and the
	 * account's entry ("shop").
	 */
	public Map<String, Object> mobileCheckUserNameExt(String userName, String pwd, int type, String imageCode) {
		synchronized (State.LOCK) {
			Account a = State.account(userName);
			long now = System.currentTimeMillis();
			if (a == null) {
				return Wire.map("success", false, "infoCode", "userErr", "isValidateCode", false, "trycount", State.MAX_TRY);
			}
			if (a.lockedUntil > now) {
				return Wire.map("success", false, "infoCode", "errorCountLock", "isValidateCode", false,
						"errmsg", "密码错误次数过多，账户已锁定，请" + ((a.lockedUntil - now) / 60000 + 1) + "分钟后再试");
			}
			if (a.failCount >= State.CAPTCHA_AFTER && !State.useValidateCode(imageCode)) {
				return Wire.map("success", false, "infoCode", "validateCodeErr", "isValidateCode", true);
			}
			if (!a.password.equals(pwd)) {
				a.failCount++;
				if (a.failCount >= State.MAX_TRY) {
					a.failCount = 0;
					a.lockedUntil = now + State.LOCK_MILLIS;
					return Wire.map("success", false, "infoCode", "errorCountLock", "isValidateCode", false,
							"errmsg", "密码错误次数过多，账户已锁定，请" + State.LOCK_MILLIS / 60000 + "分钟后再试");
				}
				return Wire.map("success", false, "infoCode", "userErr", "isValidateCode", a.failCount >= State.CAPTCHA_AFTER,
						"trycount", State.MAX_TRY - a.failCount);
			}
			if (!a.enable) {
				return Wire.map("success", false, "infoCode", "userNoEnable", "isValidateCode", false);
			}
			a.failCount = 0;
			ASObject agent = State.agent(a.agentId);
			String token = State.newId();
			State.tokens.put(token, a.agentId);
			List<Map<String, Object>> userList = new ArrayList<>();
			userList.add(Wire.map("userName", a.userName, "agentName", agent.get("agentName"),
					"mobileNumber", agent.get("mobileNumber"), "enable", a.enable ? "1" : "0", "company", a.company,
					"pid", agent.get("publishPointId"), "token", token));
			return Wire.map("success", true, "userList", userList);
		}
	}

	/** Login step 2: the sites of the account (its user server is the loginAppSite). */
	public Map<String, Object> getAppSiteListByUserNameEx(String userName) {
		Account a = State.account(userName);
		if (a == null) {
			return Wire.map("errorInfo", "userNotExist");
		}
		String base = (String) State.site.get("domainAddress");
		Map<String, Object> m = Wire.map("userName", a.userName, "trader", Wire.bean("AgentTrader"),
				"communityId", a.communityId, "loginAppSite", Wire.copy(State.site),
				"bbsAddress", base, "bbsPagePath", "", "goodFoodWebAddress", base, "newsWebAddress", base,
				"businessWebAddress", base, "forumWebAddress", base, "sehandWebAddress", base, "friendEnable", 1);
		if (a.communityId != null) {
			m.put("communityAppSite", Wire.copy(State.site));
		}
		return m;
	}
}

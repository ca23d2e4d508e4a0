// Stand-in for the app's servers: the remoting destination "publishPointManger" (main server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stub.server.Config;
import stub.server.Money;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

public class PublishPointManger {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** A letter first, at least one digit, 8 to 16 characters (the rule the app states). */
	static final Pattern PWD = Pattern.compile("^[a-zA-Z](?=.*\\d).{7,15}$");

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
	 * Login step 1: checks the password of the accounts the login name names (its own, or every
	 * account the name is the bound mobile number of); after CAPTCHA_AFTER failures the captcha
	 * code too, after MAX_TRY failures the name is locked for a while (counted on its first
	 * account). On success hands out a token and the entry ("shop") of each account the password
	 * opens.
	 */
	public Map<String, Object> mobileCheckUserNameExt(String userName, String pwd, int type, String imageCode) {
		synchronized (State.LOCK) {
			List<Account> named = loginAccounts(userName);
			long now = System.currentTimeMillis();
			if (named.isEmpty()) {
				return Wire.map("success", false, "infoCode", "userErr", "isValidateCode", false, "trycount", State.MAX_TRY);
			}
			Account a = named.get(0);
			if (a.lockedUntil > now) {
				return Wire.map("success", false, "infoCode", "errorCountLock", "isValidateCode", false,
						"errmsg", "密码错误次数过多，账户已锁定，请" + ((a.lockedUntil - now) / 60000 + 1) + "分钟后再试");
			}
			if (a.failCount >= State.CAPTCHA_AFTER && !State.useValidateCode(imageCode)) {
				return Wire.map("success", false, "infoCode", "validateCodeErr", "isValidateCode", true);
			}
			List<Account> opened = new ArrayList<>();
			for (Account x : named) {
				if (x.password.equals(pwd)) {
					opened.add(x);
				}
			}
			if (opened.isEmpty()) {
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
			if (opened.size() == 1 && !opened.get(0).enable) {
				return Wire.map("success", false, "infoCode", "userNoEnable", "isValidateCode", false);
			}
			a.failCount = 0;
			List<Map<String, Object>> userList = new ArrayList<>();
			for (Account x : opened) {
				ASObject agent = State.agent(x.agentId);
				String token = State.newId();
				State.tokens.put(token, x.agentId);
				userList.add(Wire.map("userName", x.userName, "agentName", agent.get("agentName"),
						"mobileNumber", agent.get("mobileNumber"), "enable", x.enable ? "1" : "0", "company", x.company,
						"pid", agent.get("publishPointId"), "token", token));
			}
			return Wire.map("success", true, "userList", userList);
		}
	}

	/** The account of a login name, or else the accounts whose bound mobile number it is (oldest first). */
	private static List<Account> loginAccounts(String name) {
		List<Account> l = new ArrayList<>();
		Account a = State.account(name);
		if (a != null) {
			l.add(a);
		} else if (name != null && !name.trim().isEmpty()) {
			for (ASObject agent : State.list("Agent", x -> name.trim().equals(x.get("mobileNumber")))) {
				l.add(State.accountOfAgent((String) agent.get("id")));
			}
		}
		return l;
	}

	/**
	 * A one-time mall code for the session the call comes with: "data" is the code when the token
	 * on the call is agentId's, else null (the session is no longer accepted).
	 */
	public Map<String, Object> createMalltoken(String agentId) {
		if (agentId == null || !agentId.equals(State.callerAgentId())) {
			return Wire.map("data", null);
		}
		ASObject mall = new ASObject();
		mall.put("_agentId", agentId);
		return Wire.map("data", State.put("MallCode", mall).get("id"));
	}

	/** An agent by id or by login name. */
	static ASObject agentByIdOrName(String agentNo) {
		ASObject agent = State.agent(agentNo);
		return agent != null ? agent : State.agentByUserName(agentNo);
	}

	private static boolean given(Object o) {
		return o != null && !o.toString().isEmpty();
	}

	/**
	 * Other agents matching every condition given: agentUserName, mobileNumber, sex, communityId
	 * exactly, agentName in part, startAge/endAge, countryId, provinceId, cityId.
	 */
	public ASObject findFriends(int start, int limit, Map<String, Object> condition) {
		String caller = State.callerAgentId();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (ASObject agent : State.list("Agent", x -> !x.get("id").equals(caller))) {
			String agentId = (String) agent.get("id");
			Account a = State.accountOfAgent(agentId);
			Object v;
			if (given(v = condition.get("agentUserName")) && !v.toString().trim().equalsIgnoreCase(Wire.str(agent.get("userName")))
					|| given(v = condition.get("mobileNumber")) && !v.equals(agent.get("mobileNumber"))
					|| given(v = condition.get("sex")) && !v.equals(agent.get("sex"))
					|| given(v = condition.get("communityId")) && (a == null || !v.equals(a.communityId))
					|| given(v = condition.get("agentName")) && !Wire.str(agent.get("agentName")).contains(v.toString())
					|| given(v = condition.get("startAge")) && Wire.num(agent.get("age")) < Wire.num(v)
					|| given(v = condition.get("endAge")) && Wire.num(agent.get("age")) > Wire.num(v)) {
				continue;
			}
			boolean placeOk = true;
			for (String k : new String[]{"countryId", "provinceId", "cityId"}) {
				placeOk &= Wire.num(condition.get(k)) == 0 || Wire.num(condition.get(k)) == Wire.num(agent.get(k));
			}
			if (placeOk) {
				rows.add(Wire.map("agentId", agentId, "agentName", agent.get("agentName"), "agentUserName", agent.get("userName"),
						"onLine", State.online.contains(agentId) ? "1" : "0", "siteAddress", State.site.get("siteAddress")));
			}
		}
		return Wire.page(rows, start, limit);
	}

	/** The site an agent (by id or login name) is kept on, or null. */
	public ASObject getAppSiteByAgentId(String agentNo) {
		return agentByIdOrName(agentNo) == null ? null : Wire.copy(State.site);
	}

	/** An agent by id or login name, or null. */
	public Map<String, Object> getAgent(String agentNo) {
		ASObject agent = agentByIdOrName(agentNo);
		return agent == null ? null : Wire.map("agent", AgentService.agentOut(agent));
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

	/** Codes of the top-up ways offered (PaySelectActivity). */
	public String getPayConfig() {
		return Money.PAY_CONFIG;
	}

	/** The company account and wallet of an agent, with the withdrawal fee rate. */
	public Map<String, Object> getMainPublishPointAndMainAgent(String agentId) {
		ASObject ma = Money.mainAgent(agentId);
		if (ma == null) {
			return null;
		}
		return Wire.map("mainPublishPoint", Wire.copy(State.mainPublishPoint(agentId)), "mainAgent", Wire.copy(ma),
				"withdrawServiceCharge", Money.WITHDRAW_SERVICE_CHARGE);
	}

	/** Income records of params.agentId, newest first. */
	public Object getAgentMoneyinComePage(int start, int limit, Map<String, Object> params) {
		String agentId = Wire.str(params.get("agentId"));
		return Money.page("IncomeRecord", r -> r.get("_agentId").equals(agentId), start, limit);
	}

	/** Commissions earned by the referral code of params.userName, newest first. */
	public Object getRecommendCodeRecordPage(int start, int limit, Map<String, Object> params) {
		String userName = Wire.str(params.get("userName"));
		return Money.page("RecommendCodeRecord", r -> ((String) r.get("_userName")).equalsIgnoreCase(userName), start, limit);
	}

	/** The referral code of the user's company, made on first ask. */
	public String getRecommendCode(String userName) {
		Account a = State.account(userName);
		ASObject ma = a == null ? null : Money.mainAgent(a.agentId);
		if (ma == null) {
			return null;
		}
		synchronized (State.LOCK) {
			if (ma.get("_recommendCode") == null) {
				String code;
				do {
					code = State.newId().substring(0, 6).toUpperCase();
				} while (Money.byRecommendCode(code) != null);
				ma.put("_recommendCode", code);
				ma.put("_recommendUserName", a.userName);
			}
			return (String) ma.get("_recommendCode");
		}
	}

	/**
	 * An Alipay top-up order: the order string the Alipay SDK is handed (the stand-in Alipay never
	 * pays it). money is "0.00".
	 */
	public Map<String, Object> getPayInfo(String agentId, String money) {
		float m = Money.cents(Double.parseDouble(money));
		if (State.agent(agentId) == null || m < 1) {
			return null;
		}
		ASObject o = Money.newOrder(agentId, m, "支付宝", null);
		String orderInfo = "app_id=" + Money.ALIPAY_APP_ID + "&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
				+ "&notify_url=" + Config.base() + "/payNotify&biz_content={\"out_trade_no\":\"" + o.get("orderNo")
				+ "\",\"total_amount\":\"" + money + "\",\"subject\":\"余额充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
		return Wire.map("orderInfo", orderInfo);
	}

	/** A WeChat Pay top-up order (type 1: app payment): what the WeChat SDK's PayReq is filled with. */
	public Map<String, Object> createAppWxPayInfo(int type, String agentId, double money) {
		if (State.agent(agentId) == null || money < 1) {
			return null;
		}
		ASObject o = Money.newOrder(agentId, Money.cents(money), "微信", "wx" + State.newId());
		return Wire.map("appid", "wxappid", "partnerid", Money.WX_PARTNER_ID, "prepayid", o.get("orderNo"),
				"noncestr", State.newId(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
				"package", "Sign=WXPay", "sign", State.newId().toUpperCase());
	}

	/** Manual top-up: the desk's page and its agent numbers (comma list). */
	public Map<String, Object> getArtificialAgentsExt() {
		return Wire.map("url", State.site.get("domainAddress") + "/workflow/artificialPay", "agents", Money.ARTIFICIAL_AGENTS);
	}

	/** What the Alipay SDK's AuthTask is handed to bind an Alipay account. */
	public String getAlipayAuthInfo() {
		return "apiname=com.alipay.account.auth&app_id=" + Money.ALIPAY_APP_ID + "&app_name=mc&auth_type=AUTHACCOUNT"
				+ "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=" + Money.ALIPAY_PID
				+ "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + State.newId() + "&sign_type=RSA2";
	}

	/** Binds the Alipay user id (from the SDK's authorisation) to the user's company wallet. */
	public boolean saveAlipayaccount(String userName, String alipayAccount) {
		Account a = State.account(userName);
		ASObject ma = a == null ? null : Money.mainAgent(a.agentId);
		if (ma == null || alipayAccount == null || alipayAccount.isEmpty()) {
			return false;
		}
		ma.put("alipayAccount", alipayAccount);
		return true;
	}

	/** Sets the fund password (6 digits) with the SMS code last sent to the user's bound mobile. */
	public Map<String, Object> setPayPwd(String userName, String payPwd, String code) {
		Account a = State.account(userName);
		ASObject ma = a == null ? null : Money.mainAgent(a.agentId);
		if (ma == null) {
			return Wire.map("code", "0", "msg", "用户不存在");
		}
		String mobile = (String) State.agent(a.agentId).get("mobileNumber");
		if (mobile == null || mobile.isEmpty()) {
			return Wire.map("code", "0", "msg", "请先绑定手机号");
		}
		ASObject v = State.get("MobileValidate", mobile);
		if (v == null || code == null || !code.equals(v.get("_code"))) {
			return Wire.map("code", "0", "msg", "短信验证码错误");
		}
		if (payPwd == null || !payPwd.matches("\\d{6}")) {
			return Wire.map("code", "0", "msg", "资金管理密码是6位数字");
		}
		ma.put("payPwd", payPwd);
		State.remove("MobileValidate", mobile);
		return Wire.map("code", "1", "msg", "资金管理密码设置成功");
	}

	/**
	 * Pays a red packet (0 to 20 yuan) from the sender's wallet to the author's, with the fund
	 * password; both get a record.
	 */
	public Map<String, Object> saveRedPackage(String payPwd, Map<String, Object> redPackage, String relationTitle, String serverAddress) {
		String senderId = State.callerAgentId();
		String accepterId = Wire.str(redPackage.get("acceptRedPackageAgentId"));
		float money = Money.cents(((Number) redPackage.get("moneyCount")).doubleValue());
		ASObject accepter = State.agent(accepterId);
		if (senderId == null || accepter == null) {
			return Wire.map("code", "0", "msg", "用户不存在");
		}
		if (senderId.equals(accepterId)) {
			return Wire.map("code", "0", "msg", "不能打赏自己");
		}
		if (money <= 0 || money > 20) {
			return Wire.map("code", "0", "msg", "红包金额须在0.01到20元之间");
		}
		String title = relationTitle == null ? "" : relationTitle;
		synchronized (State.LOCK) {
			if (!Money.checkPayPwd(Money.mainAgent(senderId), payPwd)) {
				return Wire.map("code", "0", "msg", "付款密码错误");
			}
			if (!Money.charge(senderId, money, "打赏红包给" + accepter.get("agentName") + "(" + title + ")")) {
				return Wire.map("code", "0", "msg", "余额不足，请先充值");
			}
			Money.credit(accepterId, money, State.agent(senderId).get("agentName") + "打赏了红包(" + title + ")", "0");
			ASObject rp = Wire.bean("RedPackage");
			rp.putAll(redPackage);
			rp.put("id", State.newId());
			rp.put("moneyCount", money);
			rp.put("senderId", senderId);
			rp.put("createTime", new Date());
			State.put("RedPackage", rp);
		}
		return Wire.map("code", "1", "msg", "打赏成功");
	}

	/**
	 * Puts the web-chat connect file (a page opening the caller's company chat) on the customer's own
	 * web server by FTP: {"result": "ok", "dir": where it went} or {"result": "err", "reason"}.
	 * SFTP is not offered by the stand-in.
	 */
	public Map<String, Object> uploatalkhtm(String address, String port, String username, String password,
			String protocol, String filename) {
		String agentId = State.agentOfToken(flex.messaging.FlexContext.getHttpRequest().getParameter("token"));
		ASObject mpp = State.mainPublishPoint(agentId);
		if (mpp == null) {
			return Wire.map("result", "err", "reason", "请先登录");
		}
		int p;
		try {
			p = Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return Wire.map("result", "err", "reason", "端口错误");
		}
		if (!"ftp".equals(protocol)) {
			return Wire.map("result", "err", "reason", "不支持" + protocol + "上传");
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"0;url="
				+ State.site.get("domainAddress") + "/" + AgentService.CHAT_FILE + "?talkid=" + mpp.get("id")
				+ "\"></head><body></body></html>";
		try {
			java.net.URLConnection c = new java.net.URL("ftp://" + java.net.URLEncoder.encode(username, "UTF-8") + ":"
					+ java.net.URLEncoder.encode(password, "UTF-8") + "@" + address.trim() + ":" + p + "/" + filename + ";type=i")
					.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			try (java.io.OutputStream out = c.getOutputStream()) {
				out.write(page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			return Wire.map("result", "err", "reason", "上传失败：" + e.getMessage());
		}
		return Wire.map("result", "ok", "dir", "ftp://" + address.trim() + ":" + p + "/" + filename);
	}
}

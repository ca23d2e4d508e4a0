// Stand-in for the app's servers: the remoting destination "sysManage".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stub.server.Money;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

public class SysManage {

	/** The plans on offer: the trial every new account starts on, then the paid ones (price a month). */
	static final List<ASObject> PLANS = new ArrayList<>();

	static {
		PLANS.add(plan("try", "试用版", 0f, 2, "1", "1"));
		PLANS.add(plan("basic", "基础版", 30f, 5, "0", "1"));
		PLANS.add(plan("standard", "标准版", 60f, 20, "0", "1"));
		PLANS.add(plan("pro", "专业版", 120f, 100, "0", "1"));
	}

	private static ASObject plan(String id, String name, float price, int agentMax, String isTry, String webMobileEnable) {
		ASObject p = Wire.bean("ServicePlan");
		p.put("id", id);
		p.put("serviceName", name);
		p.put("price", price);
		p.put("agentMax", agentMax);
		p.put("isTry", isTry);
		p.put("webMobileEnable", webMobileEnable);
		return p;
	}

	static ASObject planById(String id) {
		for (ASObject p : PLANS) {
			if (p.get("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The plan of a company account (the trial until one is bought). */
	static ASObject planOf(ASObject mainPublishPoint) {
		ASObject p = planById((String) mainPublishPoint.get("_servicePlanId"));
		return p == null ? PLANS.get(0) : p;
	}

	/** Whole months from now until end (0 when past). */
	public int getDiffMonthByNow(Date end) {
		Calendar c = Calendar.getInstance();
		int months = 0;
		while (true) {
			c.add(Calendar.MONTH, 1);
			if (c.getTime().after(end)) {
				return months;
			}
			months++;
		}
	}

	/** The plan the publish point's company is on and the plans that can be bought. */
	public ASObject getServicePlanInfo(String publishPointId) {
		ASObject pp = State.get("PublishPoint", publishPointId);
		ASObject mpp = pp == null ? null : State.get("MainPublishPoint", (String) pp.get("mainPublishPointId"));
		if (mpp == null) {
			return null;
		}
		ASObject info = Wire.bean("ServicePlanInfo");
		info.put("curServicePlan", planOf(mpp));
		info.put("servicePlanList", new ArrayList<>(PLANS.subList(1, PLANS.size())));
		return info;
	}

	private static ASObject result(String code, String msg, ASObject mainPublishPoint) {
		ASObject r = Wire.bean("PayResultInfo");
		r.put("code", code);
		r.put("msg", msg);
		r.put("mainPublishPoint", Wire.copy(mainPublishPoint));
		return r;
	}

	/**
	 * Buys (trial or expired: from now) or renews (from the end of the valid period) months of a plan,
	 * paid from the wallet, with the gift months of SysConfig. A referral code pays its owner a
	 * commission. code "sucess" when done.
	 */
	public ASObject payMoneyByCode(String userName, String planId, int months, String agentName, String recommendCode) {
		Account a = State.account(userName);
		ASObject plan = planById(planId);
		if (a == null || plan == null || "1".equals(plan.get("isTry"))) {
			return result("error", "套餐不存在", null);
		}
		int minBuyMonth = Wire.num(SysConfig.GIVE_MONTH.get("minBuyMonth"));
		if (months < minBuyMonth) {
			return result("error", "最低购买月数为" + minBuyMonth + "个月", null);
		}
		synchronized (State.LOCK) {
			ASObject mpp = State.mainPublishPoint(a.agentId);
			ASObject owner = null;
			if (recommendCode != null && !recommendCode.trim().isEmpty()) {
				owner = Money.byRecommendCode(recommendCode.trim());
				if (owner == null || owner == Money.mainAgent(a.agentId)) {
					return result("error", "推荐码错误", null);
				}
			}
			float cost = Money.cents((Float) plan.get("price") * months);
			if (!Money.charge(a.agentId, cost, "购买" + plan.get("serviceName") + months + "个月")) {
				return result("error", "余额不足，请先充值", null);
			}
			Date now = new Date();
			Calendar c = Calendar.getInstance();
			if ("1".equals(planOf(mpp).get("isTry")) || ((Date) mpp.get("endTime")).before(now)) {
				mpp.put("startTime", now);
			} else {
				c.setTime((Date) mpp.get("endTime"));
			}
			c.add(Calendar.MONTH, months + SysConfig.giveMonths(months));
			mpp.put("endTime", c.getTime());
			mpp.put("_servicePlanId", planId);
			a.trial = false;
			if (owner != null) {
				float commission = Money.cents(cost * Money.RECOMMEND_COMMISSION);
				owner.put("moneyCount", Money.cents(Money.balance(owner) + commission));
				ASObject r = Wire.bean("RecommendCodeRecord");
				r.put("comeMoney", commission);
				r.put("remarktext", agentName + "使用推荐码购买" + plan.get("serviceName"));
				r.put("useDateTime", now);
				r.put("_userName", owner.get("_recommendUserName"));
				State.put("RecommendCodeRecord", r);
			}
			return result("sucess", "购买成功", mpp);
		}
	}

	/** Moves a paid plan in service to a dearer one, paying the difference for the months left. */
	public ASObject upgradeServicePlan(String userName, String planId, String agentName) {
		Account a = State.account(userName);
		ASObject plan = planById(planId);
		if (a == null || plan == null) {
			return result("error", "套餐不存在", null);
		}
		synchronized (State.LOCK) {
			ASObject mpp = State.mainPublishPoint(a.agentId);
			ASObject cur = planOf(mpp);
			if ("1".equals(cur.get("isTry")) || ((Date) mpp.get("endTime")).before(new Date())) {
				return result("error", "请先购买套餐", null);
			}
			if ((Float) plan.get("price") <= (Float) cur.get("price")) {
				return result("error", "只能升级到价格更高的套餐", null);
			}
			int months = getDiffMonthByNow((Date) mpp.get("endTime"));
			float cost = Money.cents(((Float) plan.get("price") - (Float) cur.get("price")) * months);
			if (!Money.charge(a.agentId, cost, "升级到" + plan.get("serviceName"))) {
				return result("error", "余额不足，请先充值", null);
			}
			mpp.put("_servicePlanId", planId);
			return result("sucess", "升级成功", mpp);
		}
	}
}

// Stand-in for the app's servers: the remoting destination "servicePackageManager" (main server).
package stub.server.beans;

import flex.messaging.FlexContext;
import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.Money;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

/**
 * Resource packages (translation characters) are sold from the ServicePackageTemplate catalogue
 * ("_typeCode", "_count" units of "_spUnit" each) and paid from the company wallet; a purchase is a
 * ServicePackage record ("_mainPublishPointId", "_templateId", "_number" bought). Their use is listed
 * as SPUsedRecord records ("_mainPublishPointId"). The caller is the agent of the call's token.
 */
public class ServicePackageManager {

	/** Most packages bought at once. */
	static final int MAX_BUY = 10;

	static {
		template("trans10k", "翻译1万字符", 10f, 30, 5, 10000);
		template("trans100k", "翻译10万字符", 80f, 365, 0, 100000);
	}

	private static void template(String id, String name, float price, int days, int limit, int count) {
		ASObject t = Wire.bean("ServicePackageTemplate");
		t.put("id", id);
		t.put("templateName", name);
		t.put("price", price);
		t.put("periodOfValidity", days);
		t.put("limitBuyNumber", limit);
		t.put("_typeCode", "trans");
		t.put("_count", count);
		t.put("_spUnit", "字符");
		State.put("ServicePackageTemplate", t);
	}

	private static String caller() {
		String agentId = State.agentOfToken(FlexContext.getHttpRequest().getParameter("token"));
		if (State.agent(agentId) == null) {
			throw new MessageException("not logged in");
		}
		return agentId;
	}

	private static Object company(String agentId) {
		return State.mainPublishPoint(agentId).get("id");
	}

	/** Usable: not used up and not past its valid days (0 = no end). */
	static boolean enabled(ASObject p) {
		int days = (Integer) p.get("periodOfValidity");
		return (Integer) p.get("usedCount") < (Integer) p.get("count")
				&& (days == 0 || ((Date) p.get("buyTime")).getTime() + days * 24 * 3600 * 1000L > System.currentTimeMillis());
	}

	public List<Map<String, Object>> getServicePackageTemplateTypes() {
		return Collections.singletonList(Wire.map("typeName", "翻译服务", "typeCode", "trans"));
	}

	public List<ASObject> getEnableServicePackageTemplate(String typeCode) {
		return Wire.copies(State.list("ServicePackageTemplate", t -> t.get("_typeCode").equals(typeCode)));
	}

	/** The company's packages: type 0 the usable ones, 1 those used up or expired; newest first. */
	public List<ASObject> getServicePackageList(String agentId, int type) {
		Object mpp = company(caller());
		List<ASObject> l = State.list("ServicePackage", p -> p.get("_mainPublishPointId").equals(mpp) && enabled(p) == (type == 0));
		Collections.reverse(l);
		for (ASObject p : l) {
			p.put("enabled", enabled(p) ? 1 : 0);
		}
		return Wire.copies(l);
	}

	/** The company's package use, newest first, as maps. */
	public ASObject getSPUsedRecordPage(int start, int limit, Map<String, Object> params) {
		Object mpp = company(caller());
		return Money.page("SPUsedRecord", r -> r.get("_mainPublishPointId").equals(mpp), start, limit);
	}

	/**
	 * Buys number packages of a template from the company wallet. code: "ok", "minlimit" (below 1),
	 * "maxlimit" (above MAX_BUY), "accounterr" (account disabled or past its valid period),
	 * "splimited" (more than the template's limitBuyNumber in all), "moneyerr" (balance short).
	 */
	public Map<String, Object> payServicePackageTemplate(String templateId, String number) {
		String agentId = caller();
		ASObject t = State.get("ServicePackageTemplate", templateId);
		if (t == null) {
			throw new MessageException("no template " + templateId);
		}
		int n = Wire.num(number);
		if (n < 1) {
			return Wire.map("code", "minlimit");
		}
		if (n > MAX_BUY) {
			return Wire.map("code", "maxlimit");
		}
		Account a = State.accountOfAgent(agentId);
		if (!a.enable || State.expired(a)) {
			return Wire.map("code", "accounterr");
		}
		Object mpp = company(agentId);
		synchronized (State.LOCK) {
			int bought = 0;
			for (ASObject p : State.list("ServicePackage", p -> p.get("_mainPublishPointId").equals(mpp) && p.get("_templateId").equals(templateId))) {
				bought += (Integer) p.get("_number");
			}
			int limit = (Integer) t.get("limitBuyNumber");
			if (limit > 0 && bought + n > limit) {
				return Wire.map("code", "splimited");
			}
			if (!Money.charge(agentId, Money.cents((Float) t.get("price") * n), "购买资源包：" + t.get("templateName") + "×" + n)) {
				return Wire.map("code", "moneyerr");
			}
			ASObject p = Wire.bean("ServicePackage");
			p.put("templateName", t.get("templateName"));
			p.put("agentName", State.agent(agentId).get("agentName"));
			p.put("count", (Integer) t.get("_count") * n);
			p.put("usedCount", 0);
			p.put("spUnit", t.get("_spUnit"));
			p.put("buyTime", new Date());
			p.put("periodOfValidity", t.get("periodOfValidity"));
			p.put("enabled", 1);
			p.put("_mainPublishPointId", mpp);
			p.put("_templateId", templateId);
			p.put("_number", n);
			State.put("ServicePackage", State.newId(), p);
		}
		return Wire.map("code", "ok");
	}
}

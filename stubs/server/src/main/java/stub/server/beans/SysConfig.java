// Stand-in for the app's servers: the remoting destination "sysConfig".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

public class SysConfig {

	/** Plan purchase rules: the least months, and the months given with 6, 12, 24 and 36. */
	static final Map<String, Object> GIVE_MONTH = Wire.map("minBuyMonth", 1, "buysixgivemonth", 1,
			"buyoneyeargivemonth", 2, "buytwoyeargivemonth", 6, "buythreeyeargivemonth", 12);

	/** The months given with a purchase of months. */
	static int giveMonths(int months) {
		String key = months >= 36 ? "buythreeyeargivemonth" : months >= 24 ? "buytwoyeargivemonth"
				: months >= 12 ? "buyoneyeargivemonth" : months >= 6 ? "buysixgivemonth" : null;
		return key == null ? 0 : Wire.num(GIVE_MONTH.get(key));
	}

	public Map<String, Object> getGiveMonthInfo() {
		return new HashMap<>(GIVE_MONTH);
	}

	/**
	 * Keeps a crash report of the app (ExceptionBean: stackInfo, exceptionMsg, buildInfo) with the
	 * signed-in caller and the time; answers its id. A report without a stack is refused.
	 */
	public String saveExceptionBean(ASObject bean) {
		if (bean == null || bean.get("stackInfo") == null || bean.get("stackInfo").toString().isEmpty()) {
			throw new MessageException("no stackInfo");
		}
		ASObject report = Wire.bean("ExceptionBean");
		report.put("stackInfo", bean.get("stackInfo"));
		report.put("exceptionMsg", bean.get("exceptionMsg"));
		report.put("buildInfo", bean.get("buildInfo"));
		report.put("_agentId", State.callerAgentId());
		report.put("_time", new Date());
		return (String) State.put("ExceptionBean", report).get("id");
	}
}

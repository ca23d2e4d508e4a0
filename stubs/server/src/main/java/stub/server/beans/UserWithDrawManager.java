// Stand-in for the app's servers: the remoting destination "userWithDrawManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.Date;
import java.util.Map;

import stub.server.Money;
import stub.server.State;
import stub.server.Wire;

public class UserWithDrawManager {

	/** Withdrawals of p.userId (an agent id), newest first; status "0" failed, "1" done, "2" processing. */
	public Object getUserWithDrawPage(int start, int limit, Map<String, Object> p) {
		String userId = Wire.str(p.get("userId"));
		return Money.page("UserWithDraw", r -> r.get("_userId").equals(userId), start, limit);
	}

	/**
	 * Withdraws userWithDraw.moneys (1 to 10000, type "0" Alipay) plus the fee to the company's
	 * Alipay account. Answers -1 unsupported type, 0 failed, 2 processing (the money is taken and
	 * the transfer handed to Alipay, whose stand-in never completes it), 3 an earlier one still
	 * processing, 4 no Alipay account bound, 5 balance short, 6 wrong fund password.
	 */
	public int transferMoney(String payPwd, Map<String, Object> userWithDraw) {
		String agentId = State.callerAgentId();
		ASObject ma = agentId == null ? null : Money.mainAgent(agentId);
		if (ma == null) {
			return 0;
		}
		if (!"0".equals(userWithDraw.get("type"))) {
			return -1;
		}
		float moneys = Money.cents(((Number) userWithDraw.get("moneys")).doubleValue());
		if (moneys < 1 || moneys > 10000) {
			return 0;
		}
		float rate = Float.parseFloat(Money.WITHDRAW_SERVICE_CHARGE);
		float fee = moneys * rate > 0 && moneys * rate < 0.01 ? 0.01f : Money.cents(moneys * rate);
		synchronized (State.LOCK) {
			if (!State.list("UserWithDraw", w -> agentId.equals(w.get("_userId")) && "2".equals(w.get("status"))).isEmpty()) {
				return 3;
			}
			String account = (String) ma.get("alipayAccount");
			if (account == null || account.isEmpty()) {
				return 4;
			}
			if (Money.balance(ma) < moneys + fee) {
				return 5;
			}
			if (!Money.checkPayPwd(ma, payPwd)) {
				return 6;
			}
			Money.charge(agentId, Money.cents(moneys + fee), "余额转出到支付宝(服务费" + fee + "元)");
			ASObject w = Wire.bean("UserWithDraw");
			w.put("id", userWithDraw.get("id"));
			w.put("moneys", moneys);
			w.put("serverMoney", fee);
			w.put("type", "0");
			w.put("createTime", new Date());
			w.put("status", "2");
			w.put("_userId", agentId);
			State.put("UserWithDraw", w);
		}
		return 2;
	}
}

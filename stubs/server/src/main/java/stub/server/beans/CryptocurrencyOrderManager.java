// Stand-in for the app's servers: the remoting destination "cryptocurrencyOrderManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.Map;

import stub.server.Money;
import stub.server.State;
import stub.server.Wire;

public class CryptocurrencyOrderManager {

	/** The operator's USDT wallet address and its network. */
	public Map<String, Object> getConfig() {
		return Wire.map("cryptocurrencywalletaddress", Money.USDT_ADDRESS, "walletNetName", Money.USDT_NET);
	}

	/**
	 * Records a USDT top-up the user says was sent (txId, moneys) as an order under its txId. The
	 * chain's stand-in never confirms a transfer, so the answer is "not paid" until the order is
	 * paid (see Money.PayNotify).
	 */
	public Map<String, Object> saveCryptocurrencyOrder(Map<String, Object> order, Object a, Object b) {
		String agentId = State.callerAgentId();
		String txId = Wire.str(order.get("txId"));
		float moneys = Money.cents(((Number) order.get("moneys")).doubleValue());
		if (agentId == null || txId == null || txId.trim().isEmpty() || moneys <= 0) {
			return Wire.map("code", "error", "errMsg", "订单信息不完整");
		}
		synchronized (State.LOCK) {
			ASObject o = State.get("PayOrder", txId.trim());
			if (o != null && !agentId.equals(o.get("agentId"))) {
				return Wire.map("code", "error", "errMsg", "该交易已被使用");
			}
			if (o == null) {
				o = Money.newOrder(agentId, moneys, "USDT", txId.trim());
			}
			if (Boolean.TRUE.equals(o.get("paid"))) {
				return Wire.map("code", "success", "errMsg", "");
			}
		}
		return Wire.map("code", "notpaid", "errMsg", "未查到该笔转帐，到帐后将自动充值");
	}
}

// Stand-in for the app's servers: the remoting destination "payRecordManager".
package stub.server.beans;

import java.util.Map;

import stub.server.Money;
import stub.server.Wire;

public class PayRecordManager {

	/** Payments made from the wallet by p.userName, newest first. */
	public Object getAgentPayRecordPage(int start, int limit, Map<String, Object> p) {
		String userName = Wire.str(p.get("userName"));
		return Money.page("PayRecord", r -> ((String) r.get("_userName")).equalsIgnoreCase(userName), start, limit);
	}
}

// Stand-in for the app's servers: the remoting destination "sSOManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import org.eclipse.jetty.util.ajax.JSON;

import stub.server.State;
import stub.server.Wire;

public class SSOManager {

	/** Seconds an OCR access token lasts (as the OCR service hands them out: 30 days). */
	public static final int OCR_TOKEN_SECONDS = 30 * 24 * 3600;

	/**
	 * A new access token of the OCR service (stub.server.Ocr) for the signed-in caller, as the
	 * service's own JSON: {"access_token", "expires_in"}.
	 */
	public String freshBaiduToken() {
		String agentId = State.callerAgentId();
		if (agentId == null) {
			throw new MessageException("not signed in");
		}
		ASObject token = new ASObject();
		token.put("_agentId", agentId);
		token.put("_endTime", System.currentTimeMillis() + OCR_TOKEN_SECONDS * 1000L);
		String id = (String) State.put("OcrToken", token).get("id");
		return JSON.toString(Wire.map("access_token", id, "expires_in", OCR_TOKEN_SECONDS));
	}
}

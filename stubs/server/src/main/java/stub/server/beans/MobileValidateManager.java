// Stand-in for the app's servers: the remoting destination "mobileValidateManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.security.SecureRandom;

import stub.server.Outbox;
import stub.server.State;
import stub.server.Wire;

/**
 * A code sent by SMS (Outbox) is kept as a MobileValidate record keyed by the mobile number, with
 * the agent that asked for it; mobileValidate marks it validated, agentService.bindMobileNumber
 * uses it up.
 */
public class MobileValidateManager {

	private static final SecureRandom random = new SecureRandom();

	/** Sends a bind code to mobile for the calling agent; validateCode "sameMobile" when its company has the number already. */
	public ASObject createMobileBindCodeAndValidate(String mobile) {
		ASObject me = State.agent(State.callerAgentId());
		if (me == null || mobile == null) {
			return null;
		}
		ASObject answer = Wire.bean("MobileValidate");
		if (AgentService.mobileOwner((String) me.get("publishPointId"), mobile) != null) {
			answer.put("validateCode", "sameMobile");
			return answer;
		}
		sendCode(me, mobile);
		answer.put("validateCode", null);
		return answer;
	}

	/** True when code is the one last sent to mobile. */
	public boolean mobileValidate(String mobile, String code) {
		ASObject v = State.get("MobileValidate", mobile);
		boolean ok = v != null && code != null && code.equals(v.get("_code"));
		if (ok) {
			v.put("_validated", true);
		}
		return ok;
	}

	/** Sends a code to the calling agent's bound mobile, e.g. for setting the fund password (publishPointManger.setPayPwd). */
	public ASObject createMobileBindCode(String mobile) {
		ASObject me = State.agent(State.callerAgentId());
		if (me == null || mobile == null || !mobile.equals(me.get("mobileNumber"))) {
			return null;
		}
		sendCode(me, mobile);
		ASObject answer = Wire.bean("MobileValidate");
		answer.put("validateCode", null);
		return answer;
	}

	/** Texts a new code to mobile for agent me and keeps it for mobileValidate. */
	private static void sendCode(ASObject me, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		ASObject v = new ASObject();
		v.put("_code", code);
		v.put("_agentId", me.get("id"));
		v.put("_validated", false);
		State.put("MobileValidate", mobile, v);
		Outbox.send(mobile, "您的验证码是" + code);
	}
}

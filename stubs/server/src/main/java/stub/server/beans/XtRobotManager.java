// Stand-in for the app's servers: the remoting destination "xtRobotManager" (main server).
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/**
 * The Q&A robot of a company (the caller's main publish point): its answers are XtRobot records
 * (id, ranswer; "_question", "_mainPublishPointId") taught through saveRobotMsg.
 */
public class XtRobotManager {

	/**
	 * {"msgId", "answer"}: the answer whose question is most like the text (the same, or one holding
	 * the other, letters only and case ignored; the nearest in length wins); no "answer" when none is.
	 */
	public Map<String, Object> queryLikeQuestion(String msgId, String question) {
		Object mpp = company();
		String q = words(question);
		ASObject best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (ASObject r : State.list("XtRobot", r -> r.get("_mainPublishPointId").equals(mpp))) {
			String known = (String) r.get("_question");
			if (!q.isEmpty() && (q.contains(known) || known.contains(q)) && Math.abs(known.length() - q.length()) < bestDiff) {
				best = r;
				bestDiff = Math.abs(known.length() - q.length());
			}
		}
		Map<String, Object> answer = Wire.map("msgId", msgId);
		if (best != null) {
			answer.put("answer", Wire.copy(best));
		}
		return answer;
	}

	/** Teaches the answer to a question (a question taught again gets the new answer); {"answer", "msgId"}. */
	public Map<String, Object> saveRobotMsg(String msgId, String question, String ranswer) {
		Object mpp = company();
		String q = words(question);
		if (q.isEmpty() || ranswer == null || ranswer.trim().isEmpty()) {
			throw new MessageException("a question and its answer are needed");
		}
		synchronized (State.LOCK) {
			ASObject r = null;
			for (ASObject o : State.list("XtRobot", o -> o.get("_mainPublishPointId").equals(mpp) && o.get("_question").equals(q))) {
				r = o;
			}
			if (r == null) {
				r = Wire.bean("XtRobot");
				r.put("_question", q);
				r.put("_mainPublishPointId", mpp);
			}
			r.put("ranswer", ranswer.trim());
			State.put("XtRobot", r);
			return Wire.map("answer", Wire.copy(r), "msgId", msgId);
		}
	}

	private static Object company() {
		String agentId = State.callerAgentId();
		ASObject mpp = agentId == null ? null : State.mainPublishPoint(agentId);
		if (mpp == null) {
			throw new MessageException("not logged in");
		}
		return mpp.get("id");
	}

	/** The letters and digits of a text, lower case. */
	private static String words(String text) {
		return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
	}
}

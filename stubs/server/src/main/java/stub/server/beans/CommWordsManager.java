// Stand-in for the app's servers: the remoting destination "commWordsManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/** An agent's common words (quick replies, HTML) are CommWords records (id, agentId, words). */
public class CommWordsManager {

	/** The agent's common words, newest first. */
	public List<ASObject> getCommWordsList(String agentId) {
		List<ASObject> l = State.list("CommWords", c -> c.get("agentId").equals(agentId));
		Collections.reverse(l);
		return Wire.copies(l);
	}

	/** Adds (no id) or changes common words; null when the words are empty or the agent unknown. */
	public ASObject saveCommWords(Map<String, Object> commWords) {
		String words = Wire.str(commWords.get("words"));
		String agentId = Wire.str(commWords.get("agentId"));
		if (words == null || words.trim().isEmpty() || State.agent(agentId) == null) {
			return null;
		}
		synchronized (State.LOCK) {
			ASObject c = State.get("CommWords", Wire.str(commWords.get("id")));
			if (c == null) {
				c = Wire.bean("CommWords");
				c.put("agentId", agentId);
			} else if (!c.get("agentId").equals(agentId)) {
				return null;
			}
			c.put("words", words);
			return Wire.copy(State.put("CommWords", c));
		}
	}

	/** Removes common words; answers the id (null when there were none). */
	public String deleteCommWords(String id) {
		return State.remove("CommWords", id) == null ? null : id;
	}
}

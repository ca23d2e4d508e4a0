// Stand-in for the app's servers: the remoting destination "userScoreManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stub.server.State;
import stub.server.Wire;

/** Points per user and month: UserScore records (year, month, score) keyed "_userName". */
public class UserScoreManager {

	/** Adds points to the user's current month (points come from publishing and commenting, see CmsManager). */
	static void add(String userName, int points) {
		if (State.account(userName) == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		synchronized (State.LOCK) {
			String key = userName.toLowerCase() + "/" + year + "/" + month;
			ASObject s = State.get("UserScore", key);
			if (s == null) {
				s = Wire.bean("UserScore");
				s.put("year", year);
				s.put("month", month);
				s.put("score", 0);
				s.put("_userName", userName.toLowerCase());
				State.put("UserScore", key, s);
			}
			s.put("score", Wire.num(s.get("score")) + points);
		}
	}

	/** The user's months, newest first. */
	public ASObject query(String userName, int start, int limit) {
		List<ASObject> l = Wire.copies(State.list("UserScore", s -> userName != null && userName.equalsIgnoreCase((String) s.get("_userName"))));
		Collections.reverse(l);
		return Wire.page(l, start, limit);
	}
}

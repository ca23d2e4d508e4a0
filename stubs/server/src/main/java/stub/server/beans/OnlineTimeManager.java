// Stand-in for the app's servers: the remoting destination "onlineTimeManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.server.State;
import stub.server.Wire;

/**
 * An agent's time online is kept as OnlineSession records ("_agentId", "_start", "_end"; no end while
 * the agent is still connected), opened and closed by the RTMP part through online / offline.
 */
public class OnlineTimeManager {

	/** The agent's push connection opened. */
	public static void online(String agentId) {
		ASObject s = Wire.bean("OnlineSession");
		s.put("_agentId", agentId);
		s.put("_start", new Date());
		State.put("OnlineSession", s);
	}

	/** The agent's push connection closed. */
	public static void offline(String agentId) {
		for (ASObject s : State.list("OnlineSession", s -> s.get("_agentId").equals(agentId) && s.get("_end") == null)) {
			s.put("_end", new Date());
		}
	}

	/** Seconds online per month (timeYear, timeMonth 1-12, timeCount), newest month first. */
	public List<ASObject> getOnlineTimeList(String agentId) {
		Map<Integer, Long> months = new TreeMap<>((a, b) -> b - a);
		for (ASObject s : State.list("OnlineSession", s -> s.get("_agentId").equals(agentId))) {
			long from = ((Date) s.get("_start")).getTime();
			long to = s.get("_end") == null ? System.currentTimeMillis() : ((Date) s.get("_end")).getTime();
			Calendar c = Calendar.getInstance();
			while (from < to) {
				c.setTimeInMillis(from);
				int key = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.add(Calendar.MONTH, 1);
				long end = Math.min(to, c.getTimeInMillis());
				months.merge(key, (end - from) / 1000, Long::sum);
				from = end;
			}
		}
		List<ASObject> l = new ArrayList<>();
		for (Map.Entry<Integer, Long> e : months.entrySet()) {
			ASObject t = Wire.bean("OnlineTime");
			t.put("timeYear", e.getKey() / 100);
			t.put("timeMonth", e.getKey() % 100);
			t.put("timeCount", e.getValue());
			l.add(t);
		}
		return l;
	}
}

// Stand-in for the app's servers: the seam between the remoting side and the RTMP push channel.
package stub.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The remoting side calls {@link #call} when it stores something for a user; the name and arguments
 * are those of the app's client method (service/ImClient: msgAccept, acceptChatGroupMsg, ...).
 * The RTMP part registers a {@link Sink}; a call the sink does not take (no sink yet, or the user is
 * not connected) waits in the user's queue until {@link #take} hands it over, e.g. on connect.
 */
public final class Push {

	public interface Sink {
		/** Invokes method on agentId's connection; false when agentId has none. */
		boolean deliver(String agentId, String method, Object[] args);
	}

	public static final class PendingCall {
		public final String method;
		public final Object[] args;
		public final Date time = new Date();

		PendingCall(String method, Object[] args) {
			this.method = method;
			this.args = args;
		}
	}

	private static volatile Sink sink;
	private static final Map<String, List<PendingCall>> pending = new HashMap<>();

	private Push() {
	}

	public static void setSink(Sink s) {
		sink = s;
	}

	public static void call(String agentId, String method, Object... args) {
		Sink s = sink;
		if (s != null && s.deliver(agentId, method, args)) {
			return;
		}
		synchronized (pending) {
			pending.computeIfAbsent(agentId, k -> new ArrayList<>()).add(new PendingCall(method, args));
		}
	}

	/** Removes and returns the calls waiting for agentId, oldest first (empty list if none). */
	public static List<PendingCall> take(String agentId) {
		synchronized (pending) {
			List<PendingCall> l = pending.remove(agentId);
			return l == null ? new ArrayList<>() : l;
		}
	}
}

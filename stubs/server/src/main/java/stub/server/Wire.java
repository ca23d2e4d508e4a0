// Stand-in for the app's servers: helpers for the AMF answers (typed objects named by the app's classes).
package stub.server;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Wire {

	public static final String BEAN = "com.garrotix.biz.service.bean.";
	public static final String PAGING = "com.garrotix.db.jdbc.Paging";

	private Wire() {
	}

	/** A typed object that the app reads as com.garrotix.biz.service.bean.&lt;name&gt;. */
	public static ASObject bean(String name) {
		return new ASObject(BEAN + name);
	}

	/** A copy for an answer: same type, without the server's own "_" keys. */
	public static ASObject copy(ASObject o) {
		if (o == null) {
			return null;
		}
		ASObject c = new ASObject(o.getType());
		for (Object k : o.keySet()) {
			if (!k.toString().startsWith("_")) {
				c.put(k, o.get(k));
			}
		}
		return c;
	}

	public static List<ASObject> copies(List<ASObject> l) {
		List<ASObject> c = new ArrayList<>();
		for (ASObject o : l) {
			c.add(copy(o));
		}
		return c;
	}

	/** An untyped object: the app gets an ASObject (a Map). */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** A com.garrotix.db.jdbc.Paging holding records start..start+limit of all. */
	public static ASObject page(List<?> all, int start, int limit) {
		ASObject p = new ASObject(PAGING);
		int from = Math.min(Math.max(start, 0), all.size());
		int to = limit <= 0 ? all.size() : Math.min(from + limit, all.size());
		p.put("records", new ArrayList<>(all.subList(from, to)));
		p.put("totalCount", all.size());
		return p;
	}

	public static String str(Object o) {
		return o == null ? null : o.toString();
	}

	/** An int from an AMF number or numeric string (AMF0 numbers arrive as Double). */
	public static int num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return o == null || o.toString().isEmpty() ? 0 : (int) Double.parseDouble(o.toString());
	}

	/** A list from an AMF array (Object[]) or collection, as List&lt;String&gt; the app casts to. */
	public static List<String> strings(Object o) {
		List<String> l = new ArrayList<>();
		if (o instanceof Object[]) {
			for (Object x : (Object[]) o) {
				l.add(str(x));
			}
		} else if (o instanceof Iterable) {
			for (Object x : (Iterable<?>) o) {
				l.add(str(x));
			}
		} else if (o != null) {
			l.add(o.toString());
		}
		return l;
	}
}

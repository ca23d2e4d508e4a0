// Stand-in for the app's servers: the remoting destination "siteVisitManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/** Page views of web visitors are SiteVisit records, kept by CustomerService.visit. */
public class SiteVisitManager {

	/** The host of a page address ("" when it has none). */
	static String hostName(String pageUrl) {
		try {
			String h = new URI(pageUrl).getHost();
			return h == null ? "" : h;
		} catch (Exception e) {
			return "";
		}
	}

	/** The sites the publish point's visitors came to, each with its number of page views. */
	public List<Map<String, Object>> getHostNames(String publishPointId) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (ASObject v : State.list("SiteVisit", v -> publishPointId != null && publishPointId.equals(v.get("_publishPointId")))) {
			counts.merge((String) v.get("_hostName"), 1, Integer::sum);
		}
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			l.add(Wire.map("hostName", e.getKey(), "visitCount", e.getValue()));
		}
		return l;
	}

	/**
	 * Page views of the publish point, newest first, of one customer (customerId) or of one site
	 * (hostName; null for all sites).
	 */
	public ASObject getHostNameSiteVisit(int start, int limit, Map<String, Object> variables) {
		String pp = Wire.str(variables.get("publishPointId"));
		String customerId = Wire.str(variables.get("customerId"));
		String hostName = Wire.str(variables.get("hostName"));
		List<ASObject> l = State.list("SiteVisit", v -> pp != null && pp.equals(v.get("_publishPointId"))
				&& (customerId == null || customerId.equals(v.get("_customerId")))
				&& (hostName == null || hostName.equals(v.get("_hostName"))));
		Collections.reverse(l);
		return Wire.page(Wire.copies(l), start, limit);
	}
}

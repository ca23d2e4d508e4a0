// Stand-in for the app's servers: the remoting destination "appSiteManager" (main server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import stub.server.State;
import stub.server.Wire;

public class AppSiteManager {

	/** The site of a host id, or null. */
	public ASObject getAppSite(String hostId) {
		return Wire.copy(State.get("AppSite", hostId));
	}
}

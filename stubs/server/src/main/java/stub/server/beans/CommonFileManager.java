// Stand-in for the app's servers: the remoting destination "commonFileManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import stub.server.Web;
import stub.server.Wire;

public class CommonFileManager {

	/** Keeps an uploaded image of an item (relationId) and answers its CommonFile (saveFileName). */
	public ASObject saveCommonFile(String fileName, byte[] data, String relationId, Object relationType) {
		return Wire.copy(Web.saveCommonFile(fileName, data, relationId, relationType));
	}
}

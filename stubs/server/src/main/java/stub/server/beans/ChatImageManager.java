// Stand-in for the app's servers: the remoting destination "chatImageManager".
package stub.server.beans;

import flex.messaging.MessageException;

import stub.server.Config;
import stub.server.State;

/** Chat media (images, amr voice, mp4 video) sent as bytes, kept under /chatTranFile/ like uploaded chat files. */
public class ChatImageManager {

	/** Stores the bytes as a new file of the extension; answers the URL it is served at. */
	public String saveImage(byte[] data, String fileExt) {
		if (data == null || data.length == 0 || fileExt == null || !fileExt.matches("[A-Za-z0-9]{1,8}")) {
			throw new MessageException("no file data or a wrong extension");
		}
		String path = "/chatTranFile/" + State.newId() + "." + fileExt.toLowerCase();
		State.files.put(path, data);
		return Config.base() + path;
	}

	/** The bytes of a stored chat file, named by its URL or path; null when there is none. */
	public byte[] getFileData(String filePath) {
		if (filePath == null) {
			return null;
		}
		String path = filePath.startsWith(Config.base()) ? filePath.substring(Config.base().length()) : filePath;
		return State.files.get(path.startsWith("/") ? path : "/" + path);
	}
}

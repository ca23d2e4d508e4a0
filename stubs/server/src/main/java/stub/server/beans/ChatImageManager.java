// Stand-in for the app's servers: the remoting destination "chatImageManager".
package stub.server.beans;

public class ChatImageManager {
}

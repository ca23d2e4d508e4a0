// Stand-in for the app's servers: the remoting destination "mainChatGroupManager".
package stub.server.beans;

public class MainChatGroupManager {
}

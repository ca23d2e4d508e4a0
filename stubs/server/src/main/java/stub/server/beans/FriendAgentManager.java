// Stand-in for the app's servers: the remoting destination "friendAgentManager".
package stub.server.beans;

public class FriendAgentManager {
}

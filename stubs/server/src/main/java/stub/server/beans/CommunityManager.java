// Stand-in for the app's servers: the remoting destination "communityManager".
package stub.server.beans;

public class CommunityManager {
}

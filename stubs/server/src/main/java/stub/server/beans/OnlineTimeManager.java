// Stand-in for the app's servers: the remoting destination "onlineTimeManager".
package stub.server.beans;

public class OnlineTimeManager {
}

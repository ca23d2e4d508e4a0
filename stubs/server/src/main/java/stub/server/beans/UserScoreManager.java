// Stand-in for the app's servers: the remoting destination "userScoreManager".
package stub.server.beans;

public class UserScoreManager {
}

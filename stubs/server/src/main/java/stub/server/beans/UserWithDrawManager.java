// Stand-in for the app's servers: the remoting destination "userWithDrawManager".
package stub.server.beans;

public class UserWithDrawManager {
}

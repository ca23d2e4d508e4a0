// Stand-in for the app's servers: the remoting destination "sSOManager".
package stub.server.beans;

public class SSOManager {
}

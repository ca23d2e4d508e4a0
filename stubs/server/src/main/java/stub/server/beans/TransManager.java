// Stand-in for the app's servers: the remoting destination "transManager".
package stub.server.beans;

public class TransManager {
}

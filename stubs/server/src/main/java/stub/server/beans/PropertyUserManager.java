// Stand-in for the app's servers: the remoting destination "propertyUserManager".
package stub.server.beans;

public class PropertyUserManager {
}

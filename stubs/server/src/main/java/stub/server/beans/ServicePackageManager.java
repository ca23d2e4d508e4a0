// Stand-in for the app's servers: the remoting destination "servicePackageManager".
package stub.server.beans;

public class ServicePackageManager {
}

// Stand-in for the app's servers: the remoting destination "appSiteManager".
package stub.server.beans;

public class AppSiteManager {
}

// Stand-in for the app's servers: the remoting destination "siteVisitManager".
package stub.server.beans;

public class SiteVisitManager {
}

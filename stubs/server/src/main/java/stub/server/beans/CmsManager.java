// Stand-in for the app's servers: the remoting destination "cmsManager".
package stub.server.beans;

public class CmsManager {
}

// Stand-in for the app's servers: the remoting destination "cmsTypeManager".
package stub.server.beans;

public class CmsTypeManager {
}

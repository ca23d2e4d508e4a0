// Stand-in for the app's servers: the remoting destination "xtRobotManager".
package stub.server.beans;

public class XtRobotManager {
}

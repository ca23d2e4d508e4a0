// Stand-in for the app's servers: the remoting destination "screenMsgManager".
package stub.server.beans;

public class ScreenMsgManager {
}

// Stand-in for the app's servers: the remoting destination "mobileValidateManager".
package stub.server.beans;

public class MobileValidateManager {
}

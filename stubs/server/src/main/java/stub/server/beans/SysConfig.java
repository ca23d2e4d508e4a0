// Stand-in for the app's servers: the remoting destination "sysConfig".
package stub.server.beans;

public class SysConfig {
}

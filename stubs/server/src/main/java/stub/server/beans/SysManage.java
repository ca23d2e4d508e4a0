// Stand-in for the app's servers: the remoting destination "sysManage".
package stub.server.beans;

public class SysManage {
}

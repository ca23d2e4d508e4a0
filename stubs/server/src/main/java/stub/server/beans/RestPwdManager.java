// Stand-in for the app's servers: the remoting destination "restPwdManager".
package stub.server.beans;

public class RestPwdManager {
}

// Stand-in for the app's servers: the remoting destination "commonFileManager".
package stub.server.beans;

public class CommonFileManager {
}

// Stand-in for the app's servers: the remoting destination "commWordsManager".
package stub.server.beans;

public class CommWordsManager {
}

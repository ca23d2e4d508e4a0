// Stand-in for the app's servers: the remoting destination "payRecordManager".
package stub.server.beans;

public class PayRecordManager {
}

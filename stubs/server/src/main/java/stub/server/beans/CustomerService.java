// Stand-in for the app's servers: the remoting destination "customerService".
package stub.server.beans;

public class CustomerService {
}

// Stand-in for the app's servers: the remoting destination "cryptocurrencyOrderManager".
package stub.server.beans;

public class CryptocurrencyOrderManager {
}

/*
 * After login, waits until the ServiceClient singleton reports itself bound to the service. The
 * test then adds, finds and deletes a customer item through that singleton, checking that
 * CustomerManager sees the added item as well.
 */
package com.mobile.pro.prokf.imClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.service.CustomerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ServiceClientTest extends AppTestBase {

	@Test
	public void mainScreenBindsTheImServiceAndCallsReachIt() {
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		// ServiceClient binds 2 s after MainActivity starts it
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService(), 10000);

		CustomerItem item = new CustomerItem();
		item.setClientId("visitor-1");
		ServiceClient.serviceClient.addCustomerItem(item);
		// An item added through the client must be found in CustomerManager under the same client
		// id.
		assertEquals("visitor-1", CustomerManager.findCustomerItem("visitor-1").getClientId());
		assertEquals("visitor-1", ServiceClient.serviceClient.findCustomerItem("visitor-1").getClientId());
		ServiceClient.serviceClient.delCustomerItem("visitor-1");
		// After deletion, the lookup returns null.
		assertNull(ServiceClient.serviceClient.findCustomerItem("visitor-1"));
	}
}

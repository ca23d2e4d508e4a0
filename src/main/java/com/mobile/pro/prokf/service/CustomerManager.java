/*
 * Keeps a process-wide list of customers, matched by client id without regard to case. Every
 * method locks on the class, so lookups and changes from different threads do not interleave.
 */
package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.bean.CustomerItem;

import java.util.ArrayList;
import java.util.List;

public class CustomerManager {
    private static List<CustomerItem> customerItemList = new ArrayList<>();

    //增加客户，已存在则不重复添加
    public static synchronized void addCustomerItem(CustomerItem customerItem) {
        // findCustomerItem also locks on the class, and Java locks are reentrant, so calling it
        // while holding the lock is allowed. A customer whose id is null never matches, so each
        // such add appends another entry.
        CustomerItem oldCustomer = findCustomerItem(customerItem.getClientId());
        if(oldCustomer == null) {
            customerItemList.add(customerItem);
        }
    }

    //删除客户
    public static synchronized void delCustomerItem(String matrixId) {
        CustomerItem customerItem = findCustomerItem(matrixId);
        if(customerItem != null) {
            customerItemList.remove(customerItem);
        }
    }

    //查找客户
    public static synchronized CustomerItem findCustomerItem(String matrixId) {
        for(CustomerItem customerItem : customerItemList) {
            if(customerItem.getClientId() != null && matrixId != null
                    && customerItem.getClientId().equalsIgnoreCase(matrixId)) {
                return customerItem;
            }
        }
        return null;
    }


    //标记客户全部下线
    public static synchronized void allCustomerOffline() {
        // Entries stay in the list; only their online flag is cleared.
        for(CustomerItem customerItem : customerItemList) {
            customerItem.setOnLine(0);
        }
    }

}

/*
 * Static access to one OrmCacheRepository of Customer rows shared by all callers: saveCustomers
 * goes through resetAll with the class, addCustomers goes through saveAll, and
 * UserSession.switchToGuest calls clearCustomers.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import com.cx580.paludina.db.cache.OrmCacheRepository;

import java.util.List;

public class CustomerCache {
    public static OrmCacheRepository<Customer> customerStore = new OrmCacheRepository<>();

    public static void saveCustomers(List<Customer> customers){
        customerStore.resetAll(customers,Customer.class);
    }

    public static void addCustomers(List<Customer> customers){
        customerStore.saveAll(customers);
    }

    public static List<Customer> loadCustomers(){
        return customerStore.queryAll(Customer.class);
    }

    public static void clearCustomers(){
        customerStore.clearTable(Customer.class);
    }

}

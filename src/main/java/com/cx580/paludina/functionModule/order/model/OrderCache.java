/*
 * Static access to two OrmCacheRepository stores, one for orders and one for income totals, with
 * the income kept as a single row.
 */
package com.cx580.paludina.functionModule.order.model;

import android.support.annotation.Nullable;

import com.cx580.paludina.db.cache.OrmCacheRepository;

import java.util.ArrayList;
import java.util.List;

public class OrderCache {
    private static OrmCacheRepository<Order> orderCache = new OrmCacheRepository<>();
    private static OrmCacheRepository<OrderTotalIncome> incomeCache = new OrmCacheRepository<>();

    public static void clearAll() {

    }

    public static void clearOrders() {
        orderCache.clearTable(Order.class);
    }

    public static void clearIncome() {
        incomeCache.clearTable(OrderTotalIncome.class);
    }

    public static void saveIncome(@Nullable OrderTotalIncome income) {
        if (income == null) {
            return;
        }
        List<OrderTotalIncome> list = new ArrayList<>();
        list.add(income);
        // Passes a one-element list to resetAll; a null income returns early and leaves the stored
        // row unchanged.
        incomeCache.resetAll(list, OrderTotalIncome.class);
    }

    /**
     * Returns the first stored row, or a new OrderTotalIncome with empty totals when there is
     * none, so callers never get null.
     */
    public static @Nullable
    OrderTotalIncome loadIncome() {
        OrderTotalIncome income = null;
        List<OrderTotalIncome> orderIncomeList = incomeCache.queryAll(OrderTotalIncome.class);
        if (orderIncomeList != null && orderIncomeList.size() > 0) {
            income = orderIncomeList.get(0);
        }
        if (income == null) {
            income = new OrderTotalIncome();
        }
        return income;
    }

    public static void saveOrder(Order order) {
        // Used by OrderFilterLoader.markOrderRead on a background thread.
        orderCache.saveOrUpdate(order);
    }
}

/*
 * Holds a list of business-hours items and display strings for the day and time range. Both
 * strings stay empty until setItems receives a non-null list.
 */
package com.cx580.paludina.functionModule.store.model;

import java.util.List;

public class BusinessHours {
    private List<BusinessHoursItem> items;

    private String dayRange = "";

    private String timeRange = "";


    public void setItems(List<BusinessHoursItem> items) {
        if (items == null) {
            return;
        }
        this.items = items;

        this.dayRange = "周二至周三";
        this.timeRange = "09:00~19:00";
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getDayRange() {
        return dayRange;
    }
}

package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

/**
 * One business-hours slot of the store: start and end time.
 */
public class BusinessHoursItem implements Serializable {
    public String startTime = "";
    public String endTime = "";
}

/*
 * Serializable city record holding an id and a display name, both empty by default.
 */
package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

public class City implements Serializable {
    public String cityId = "";
    public String cityName = "";
}

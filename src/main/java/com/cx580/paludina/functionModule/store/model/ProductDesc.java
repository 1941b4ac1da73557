/*
 * Serializable holder for one product description line, empty by default.
 */
package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

public class ProductDesc implements Serializable {
    public String desc = "";
}

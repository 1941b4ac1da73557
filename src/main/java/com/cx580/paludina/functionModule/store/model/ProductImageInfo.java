/*
 * Serializable pair of full-size and small image URLs, both empty by default.
 */
package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

public class ProductImageInfo implements Serializable {
    public String imageUrl = "";
    public String smallImageUrl = "";
}

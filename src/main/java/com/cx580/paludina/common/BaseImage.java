/*
 * Serializable holder of a full-size and a small image address, both empty by default.
 */
package com.cx580.paludina.common;

import java.io.Serializable;

public class BaseImage implements Serializable{
	public String imageUrl = ""; // 原图
	public String smallImageUrl = ""; // 小图

}

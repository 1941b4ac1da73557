/*
 * Album image for a shop: BaseImage plus an image type string, empty by default.
 */
package com.cx580.paludina.functionModule.store.model;

import com.cx580.paludina.common.BaseImage;

public class StoreMoreImage extends BaseImage {
    public String imageType = ""; //图片类型
}

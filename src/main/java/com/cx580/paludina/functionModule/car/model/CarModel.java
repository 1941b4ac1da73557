/*
 * Serializable holder for car brand, model and style identifiers, display names and image fields,
 * all starting as "".
 */
package com.cx580.paludina.functionModule.car.model;

import java.io.Serializable;

public class CarModel implements Serializable {
    // 车型ID
    public String modelId = "";
    // 品牌ID
    public String brandId = "";
    public String styleId = "";
    public String modelName = "";
    public String brandImg = "";
    public String brandName = "";
    public String modeImg = "";
    public String brandModelText = "";
}

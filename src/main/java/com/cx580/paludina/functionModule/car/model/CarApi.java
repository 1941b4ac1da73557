/*
 * Static wrappers for the car-related server calls. Each method puts its arguments into a
 * parameter map and hands that map, together with a service method name, to the inherited
 * ApiClient.request. The NetWorkResponse comes back to the caller unchanged.
 */
package com.cx580.paludina.functionModule.car.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.applib.utils.BeanUtils;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class CarApi extends ApiClient {
    /**
     * 获取车辆列表
     * <p>
     * PageNum：页码 PageSize：每页条数
     */
    public static NetWorkResponse listCars(String userId, int pageNum, int pageSize, String searchTime) {
        // The server's parameter is named "pageNo", while the Java argument is pageNum.
        Map<String, Object> params = new HashMap<>();

        params.put("userId", userId);
        params.put("pageNo", pageNum);
        params.put("pageSize", pageSize);
        params.put("searchTime", searchTime);
        return request("tianluo.car.findMerCarList", params);
    }

    public static NetWorkResponse recognizeCarPhoto(String base64) {
        Map<String, Object> params = new HashMap<>();
        params.put("photoType", 2);
        params.put("photoFile", base64);
        return request("service.cars.getInfoByOCR", params);
    }

    public static NetWorkResponse saveCar(Car car, String userId, boolean isUpdate) {
        // isUpdate only chooses between the update and add service names; both get the same
        // parameters.
        String filter = isUpdate ? "service.cars.updateCar" : "service.cars.addCar";
        // This changes the caller's Car object. userId has to be set before BeanUtils.toMap so
        // that it ends up in the map.
        car.userId = userId;
        Map<String, Object> params = BeanUtils.toMap(car);
        return request(filter, params);
    }

    public static NetWorkResponse deleteCar(String carId) {
        Map<String, Object> params = new HashMap<>();
        params.put("carId", carId);

        return request("service.cars.deleteCar", params);
    }

    // 车牌号识别
    public static NetWorkResponse recognizeCarNumber(String base64) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "2");
        params.put("typeValue", base64);
        return request("tianluo.carno.recognition", params);
    }
}

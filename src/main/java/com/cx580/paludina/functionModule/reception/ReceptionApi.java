/*
 * Thin static wrappers over ApiClient.request: each method packs its arguments into a parameter
 * map, or passes a Car directly, and sends it under a fixed service method name. The
 * NetWorkResponse comes back unchanged. saveCar is the one method with logic: it picks between the
 * add and update endpoints by which ids the car already carries.
 */
package com.cx580.paludina.functionModule.reception;

import android.text.TextUtils;

import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

public class ReceptionApi extends ApiClient {
    public static NetWorkResponse getServiceTotal() {
        Map<String, Object> param = new HashMap<>();
        return request("service.app.total", param);
    }

    public static NetWorkResponse findCarExist(String carNumber) {
        Map<String, Object> param = new HashMap<>();
        param.put("carNumber", carNumber);
        return request("tianluo.cars.findCarExist", param);
    }

    public static NetWorkResponse findCarInfo(String carId) {
        Map<String, Object> param = new HashMap<>();
        param.put("carId", carId);
        return request("tianluo.cars.findCarInfo", param);
    }

    public static NetWorkResponse updateReception(String currentMileage, String receiveId) {
        Map<String, Object> param = new HashMap<>();
        param.put("currentMileage",currentMileage);
        param.put("receiveId",receiveId);
        return request("tianluo.reception.update", param);
    }

    public static NetWorkResponse addReceiveCar(Car car) {
        return request("tianluo.cars.addReceiveCar", car);
    }

    /**
     * Changes the passed car itself. With carId "c1" and id empty, the update path copies "c1"
     * into id before sending. With both ids empty, the car goes to the add endpoint, the same one
     * addReceiveCar uses.
     */
    public static NetWorkResponse saveCar(Car car) {
        String uri;
        if (TextUtils.isEmpty(car.carId) && TextUtils.isEmpty(car.id)) {
            uri = "tianluo.cars.addReceiveCar";
        } else {
            uri = "tianluo.cars.updateCar";
            if (!TextUtils.isEmpty(car.carId)) {
                car.id = car.carId;
            }
        }

        return request(uri, car);
    }

    public static NetWorkResponse findHomeTodayCount() {
        // The cast makes the bare null bind to the request overload that takes an Object.
        return request("tianluo.reception.findHomeByTodayCount", (Object) null);
    }

    public static NetWorkResponse updateCarNumber(String oldCarNumber, String newCarNumber) {
        Map<String, Object> param = new HashMap<>();
        param.put("oldCarNumber",oldCarNumber);
        param.put("newCarNumber",newCarNumber);
        return request("tianluo.car.updateCarNumber", param);
    }
}

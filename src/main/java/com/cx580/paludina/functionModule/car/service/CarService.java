/*
 * Runs car operations (save, detail lookup, delete and plate recognition) as AsyncTasks that call
 * CarApi off the main thread and report back through a LoadCallback on the main thread. Each path
 * calls callback.onStart before the request and callback.onSuccess afterwards even when the
 * request fails, so callers read the outcome from the payload, usually a Result whose success flag
 * mirrors the response. Successful saves and deletes also update the local CarDbHelper store and
 * notify CarChangeNotifier. Save and detail loading each keep a static busy flag, so a second call
 * while one is running is dropped without any callback.
 */
package com.cx580.paludina.functionModule.car.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.model.CarApi;
import com.cx580.paludina.functionModule.car.model.CarChangeNotifier;
import com.cx580.paludina.functionModule.car.model.CarDbHelper;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 汽车管理服务类
 * */
public class CarService {

    /**
     * 保存车辆
     *
     * @param callback 回调
     */
    public static void saveCar(Car car, boolean isEdit, LoadCallback callback) {
        // The checks for a null car, a null callback and a save already in progress live in
        // CarSaveTask.save, so this entry adds no checks of its own.
        CarSaveTask.save(car,isEdit,callback);
    }

    public static void getCarDetail(String carId, LoadCallback callback) {
        // Returns silently with no callback when the id is empty or no callback is given;
        // CarDetailLoader.load may also drop the call if a load is already running.
        if (callback == null || TextUtils.isEmpty(carId)) {
            return;
        }
        CarDetailLoader.load(carId,callback);
    }

    /**
     * 删除车辆
     */
    public static void deleteCar(final String carId, final LoadCallback callback) {
        if(TextUtils.isEmpty(carId) || callback == null){
            return;
        }
        // This is an anonymous task, so each call runs on its own; unlike save and detail loading,
        // nothing stops two deletes from running at once.
        new AsyncTask<Void,Void,NetWorkResponse>(){
            @Override protected NetWorkResponse doInBackground(Void... voids) {
                return requestDelete(voids);
            }

            @Override protected void onPostExecute(NetWorkResponse response) {
                handleDeleteResult(response);
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            // Runs on the background thread. It wraps the raw outcome (success flag, error
            // message, original bizData) into a Result and stores that back in bizData, so
            // onPostExecute hands the callback one object whatever the outcome.
            protected NetWorkResponse requestDelete(Void... voids) {
                NetWorkResponse response =  CarApi.deleteCar(carId);
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = response.bizData;
                response.bizData = result;
                return response;
            }

            protected void handleDeleteResult(NetWorkResponse response) {
                super.onPostExecute(response);
                if (response.isSuccess) {
                    //删除数据库
                    Car car = CarDbHelper.getByCarId(carId);
                    CarDbHelper.deleteByCarId(carId);
                    CarChangeNotifier.getInstance().onCarChanged(car,false,true);
                    ToastUtils.showToastQuick("删除车辆成功");
                } else {
                    ToastUtils.showToast(response.errorMsg);
                }
                if (callback != null) {
                    // Also called on failure, after the toast; the Result then carries
                    // success=false and the error message.
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }

    /**
     * 识别车牌
     */
    public static void getCarNumber(final String photoPath, final LoadCallback callback){
        if(TextUtils.isEmpty(photoPath) || callback == null){
            return;
        }
        new AsyncTask<Void,Void,NetWorkResponse>(){
            @Override protected NetWorkResponse doInBackground(Void... voids) {
                return requestCarNumber(voids);
            }

            @Override protected void onPostExecute(NetWorkResponse response) {
                handleCarNumberResult(response);
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            // Reads the photo as Base64 and sends it for recognition. The plate comes from the
            // carNumber key of the returned map and stays an empty string when the request failed
            // or bizData was null.
            protected NetWorkResponse requestCarNumber(Void... voids) {
                NetWorkResponse response =  CarApi.recognizeCarNumber(
                        ImageCacheUtil.readFileAsBase64(photoPath));
                String carNumber = "";
                Map map = response.isSuccess && response.bizData!=null
                        ? (Map) GsonUtils.convertObject(response.bizData,new TypeToken<Map<String, String>>() {}.getType()) : null;
                if(map!=null){
                    carNumber = StringUtils.toSafeString(map.get("carNumber"));
                }
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = carNumber;
                response.bizData = result;
                return response;
            }

            protected void handleCarNumberResult(NetWorkResponse response) {
                super.onPostExecute(response);
                // Failure shows a toast, but the callback is still invoked with the Result, whose
                // data is then the empty string.
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.errorMsg);
                }
                if (callback != null) {
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }

    /**
     * 车辆识别加载
     *
     */
    private static class CarDetailLoader extends AsyncTask<Void, Void, NetWorkResponse> {
        LoadCallback callback = null;
        String carId = "";
        /**
         * Shared by every CarDetailLoader. It is set in onPreExecute, which execute() runs at once
         * on the calling thread, and cleared after the callback, so load() ignores any call made
         * in between.
         */
        private static boolean isLoading = false;

        public CarDetailLoader(String carId,LoadCallback callback){
            this.carId = carId;
            this.callback = callback;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            if(callback != null){
                callback.onStart();
            }
        }

        @Override protected NetWorkResponse doInBackground(Void... voids) {
            return fetchCarDetail(voids);
        }

        @Override protected void onPostExecute(NetWorkResponse result) {
            handleCarDetail(result);
        }

        /**
         * Sends the id string through ImageCacheUtil.readFileAsBase64 to CarApi.recognizeCarPhoto
         * and replaces bizData with the body parsed as a Car, which is what the callback receives.
         */
        protected NetWorkResponse fetchCarDetail(Void... voids) {
            NetWorkResponse response =  CarApi.recognizeCarPhoto(
                    ImageCacheUtil.readFileAsBase64(carId));
            response.bizData = response.getBizData(Car.class);
            return response;
        }

        protected void handleCarDetail(NetWorkResponse response) {
            super.onPostExecute(response);
            if(!response.isSuccess){
                ToastUtils.showToast(MainApplication.getInstance(), response.errorMsg);
            }
            if(callback != null){
                callback.onSuccess(response.bizData);
            }
            // Cleared only after the callback returns, so a load started from inside onSuccess is
            // ignored.
            isLoading = false;
        }

       /**
        * A dropped call gets no onStart or onSuccess, so a caller that asks while another load is
        * running never hears back.
        */
       public static void load(String carId,LoadCallback callback){
           if(!isLoading){
               new CarDetailLoader(carId,callback).execute();
           }
       }
    }

    /**
     * 车辆保存任务
     *
     */
    private static class CarSaveTask extends AsyncTask<Void, Void, NetWorkResponse> {
        private Car car;
        private LoadCallback callback = null;
        private boolean isEdit;
        /**
         * Static, so it blocks saves across all instances; it is set in onPreExecute and cleared
         * at the end of handleSaveResult.
         */
        private static boolean isSaving = false;

        public CarSaveTask(Car car,boolean isEdit,LoadCallback callback){
            this.car = car;
            this.callback = callback;
            this.isEdit = isEdit;
        }

        public static void save(Car car,boolean isEdit, LoadCallback callback){
            // Every rejected call returns without touching the callback.
            if(isSaving || car==null || callback==null){
                return;
            }
            new CarSaveTask(car, isEdit, callback).execute();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            isSaving = true;
            if(callback != null){
                callback.onStart();
            }
        }

        @Override protected NetWorkResponse doInBackground(Void... voids) {
            return submitCar(voids);
        }

        @Override protected void onPostExecute(NetWorkResponse result) {
            handleSaveResult(result);
        }

        protected NetWorkResponse submitCar(Void... voids) {
            // Runs on the background thread; the current user's id is sent along with the car and
            // the edit flag.
            String userId = UserSession.getCurrentUser().getUserId();
            NetWorkResponse response =  CarApi.saveCar(car,userId,isEdit);
            //保存成功再到数据库保存
            if(response.isSuccess){
                //获取车辆详情地址
                Map<String,Object> data = (Map<String,Object>)response.getBizData(new TypeToken<Map<String,Object>>(){}.getType());
                // On success, bizData is replaced by the carDetailUrl value or, when that is
                // absent, an empty string, which handleSaveResult forwards as Result.data.
                if(data != null && data.get("carDetailUrl")!=null){
                    response.bizData = data.get("carDetailUrl");
                }else{
                    response.bizData = "";
                }
                // For a new car, the server-assigned id is copied into the car before it is stored
                // locally. For example, a response with carId "88" makes car.carId "88", so the
                // local row and the later change notification both carry the server id.
                if(!isEdit && data !=null){
                    //新增车辆时使用返回的carId
                    String carId = StringUtils.toSafeString(data.get("carId"));
                    car.carId = carId;
                }
                //本地保存车辆
                CarDbHelper.save(car);
            }
            // On failure bizData is returned as received.
            return response;
        }

        protected void handleSaveResult(NetWorkResponse response) {
            super.onPostExecute(response);
            if(!response.isSuccess){
                ToastUtils.showToastQuick(response.errorMsg);
            }else{
                if (isEdit) {
                    ToastUtils.showToastQuick("编辑车辆成功");
                    // The notifier runs on the main thread after the background step has already
                    // stored the car; it gets (true, false) for an edit and (false, false) for an
                    // addition.
                    CarChangeNotifier.getInstance().onCarChanged(this.car,true,false);
                } else {
                    ToastUtils.showToastQuick("添加车辆成功");
                    CarChangeNotifier.getInstance().onCarChanged(this.car,false,false);
                }
            }
            if(callback != null){
                Result result = new Result();
                result.success = response.isSuccess;
                // Only a String bizData is passed on, which on success is the detail URL or an
                // empty string. Result.message stays unset, so after the toast callers see failure
                // only through success=false.
                if(response.bizData instanceof String){
                    result.data = (String)response.bizData;
                }
                callback.onSuccess(result);
            }
            // Reset last, so a save started from within onSuccess is rejected.
            isSaving = false;
        }
    }
}

/*
 * Runs each car-reception server call from ReceptionApi on an AsyncTask and hands a Result back on
 * the main thread. Every method follows the same order. onPreExecute calls callback.onStart, then
 * doInBackground calls the API and packs the success flag, error message and any parsed data into
 * a Result. Finally onPostExecute toasts the message on failure and then calls callback.onSuccess
 * whether or not the call succeeded, so callers must read result.success rather than rely on which
 * callback fires. No state is shared between calls; each method builds and executes a fresh task,
 * which AsyncTask requires to be started from the main thread.
 */
package com.cx580.paludina.functionModule.reception;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 汽车接待 Task
 */
public class CarReceptionTasks {

    /**
     * 查询车信息是否是新车
     *
     * @param plate    车牌号
     * @param callback 回调
     */
    public static void checkCarExist(final String plate, final LoadCallback callback) {
        // The type arguments mean no input parameters, no progress values, and a Result<String>
        // that carries the car id from doInBackground to onPostExecute.
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                NetWorkResponse response = ReceptionApi.findCarExist(plate);
                // Starts empty, so a failed call or a missing bizData leaves data as an empty
                // string.
                String carId = "";
                if (response.isSuccess && response.bizData != null) {
                    // bizData is converted into a string map; a reply such as
                    // {"exist":"1","carId":"42"} gives a map whose carId is "42".
                    Map<String, String> map = (Map<String, String>) GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (map != null) {
                        boolean isExist = "1".equals(map.get("exist")); // 是否存在
                        // The Result carries only this id, so data is the id when the server
                        // returns one and the empty default otherwise.
                        carId = StringUtils.toSafeString((Object) map.get("carId"));    // 如果存在，该字段保存车辆的id
                    }
                }

                Result<String> result = new Result<>();
                // success mirrors the response flag even when no id could be parsed, so a
                // successful Result with empty data is possible.
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = carId;
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // callback may be null; the task still runs, and then the failure toast is the
                // only visible outcome.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                // Failures are toasted here, so callers do not need to show the message again.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    // Called for both outcomes; despite its name it does not mean the request
                    // succeeded.
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }


    /**
     * 根据车id查询车主车辆数据
     *
     * @param carId    车id
     * @param callback 回调
     */
    public static void loadCarInfo(final String carId, final LoadCallback callback) {
        new AsyncTask<Void, Void, Result<Car>>() {
            @Override
            protected Result<Car> doInBackground(Void... params) {
                // Runs on the background thread; carId is passed to the API exactly as given.
                NetWorkResponse response = ReceptionApi.findCarInfo(carId);
                Car car = null;
                if (response.isSuccess && response.bizData != null) {
                    // bizData is deserialized straight into a Car through a TypeToken.
                    car = (Car) GsonUtils.convertObject(response.bizData, new TypeToken<Car>() {
                    }.getType());
                }
                Car carRet = car;
                // An empty Car replaces a null one, so data is never null even when the call fails
                // or bizData is missing; callers must test success, not null.
                if (carRet == null) {
                    carRet = new Car();
                }

                Result<Car> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = carRet;
                return result;
            }

            @Override
            protected void onPostExecute(Result<Car> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            // Declared after onPostExecute, but AsyncTask still runs it first, before
            // doInBackground starts.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }
        }.execute();
    }


    /**
     * 添加收车
     *
     * @param car      车辆信息
     * @param callback 回调
     */
    public static void addReceiveCar(final Car car, final LoadCallback callback) {
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                // Sends the whole Car as a newly received car; the reply's bizData holds the id
                // assigned to it.
                NetWorkResponse response = ReceptionApi.addReceiveCar(car);
                String carId = "";
                if (response.isSuccess && response.bizData != null) {
                    Map<String, String> map = (Map<String, String>) GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (map != null) {
                        // A map without carId, or a failed call, leaves data as the empty default.
                        carId = StringUtils.toSafeString((Object) map.get("carId")); // 保存车辆id
                    }
                }

                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = carId;
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }


    /**
     * 添加/编辑车辆信息
     *
     * @param car      车辆信息
     * @param callback 回调
     */
    public static void saveCar(final Car car, final LoadCallback callback) {
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                NetWorkResponse response = ReceptionApi.saveCar(car);
                String carId = "";
                // An empty car.carId means a new car, so the id must come from the reply; an
                // existing car keeps its own id without parsing, e.g. carId "17" returns "17".
                if (TextUtils.isEmpty(car.carId)) {
                    if (response.isSuccess && response.bizData != null) {
                        Map<String, String> map = (Map<String, String>) GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (map != null) {
                            carId = StringUtils.toSafeString((Object) map.get("carId")); // 保存车辆id
                        }
                    }
                } else {
                    carId = car.carId;
                }

                //更新里程数
                if (!TextUtils.isEmpty(car.receiveId)) {
                    // Runs only when receiveId is set, after the save whatever its outcome, and
                    // its response does not change the Result.
                    ReceptionApi.updateReception(car.mileage, car.receiveId);
                }

                Result<String> result = new Result<>();
                // success and message reflect only the saveCar response, not the mileage update.
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = carId;
                return result;
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }


    /**
     * 查询接待主页数据
     *
     * @param callback 回调
     */
    public static void loadTodayCount(final LoadCallback callback) {
        new AsyncTask<Void, Void, Result<ReceptionTodayCount>>() {
            @Override
            protected Result<ReceptionTodayCount> doInBackground(Void... params) {
                NetWorkResponse response = ReceptionApi.findHomeTodayCount();
                ReceptionTodayCount count = null;
                if (response.isSuccess && response.bizData != null) {
                    // Uses the response's own getBizData conversion instead of GsonUtils.
                    count = response.getBizData(ReceptionTodayCount.class);
                }
                ReceptionTodayCount result = count;
                // Falls back to an empty count object, so data is never null.
                if (result == null) {
                    result = new ReceptionTodayCount();
                }

                Result<ReceptionTodayCount> result2 = new Result<>();
                result2.success = response.isSuccess;
                result2.message = response.errorMsg;
                result2.data = result;
                return result2;
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onPostExecute(Result<ReceptionTodayCount> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }


    /**
     * 修改车牌号
     *
     * @param carId     车id
     * @param carNumber 车牌号
     * @param callback  回调
     */
    public static void updateCarNumber(final String carId, final String carNumber, final LoadCallback callback) {
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                NetWorkResponse response = ReceptionApi.updateCarNumber(carId, carNumber);

                // No data is set; callers get only the success flag and message.
                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                // On success a CAR_INFO_CHANGE event is posted through NotifyHelper before the
                // callback runs, letting listeners of that event react first.
                if (result.success) {
                    NotifyHelper.postAction(EventAction.CAR_INFO_CHANGE);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

}

/*
 * Groups the activity calls as static methods, each starting a one-off AsyncTask with the same
 * flow. onPreExecute calls listener.onStart, the background step calls HuoDongModelApi and builds
 * a Result, and onPostExecute shows the error message as a toast on failure and hands the Result
 * to listener.onSuccess. The list loads default to an empty list and the detail load to a new
 * HuoDongModel, so their result.data is never null. Submitting an activity and changing its status
 * also broadcast HUO_DONG_INFO_CHANGE through NotifyHelper, whether or not the request succeeded.
 */
package com.cx580.paludina.functionModule.huoDong;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModelApi;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuoDongTasks {

    /**
     * Lists one merchant's activities; the anonymous task captures mchId and listener, so they
     * must stay effectively final.
     */
    public static void loadActivityList(String mchId, LoadCallback listener){
        new AsyncTask<Void, Void, Result>(){

            @Override
            protected Result doInBackground(Void... voids) {
                return requestInBackground(voids);
            }

            @Override
            protected void onPostExecute(Result response) {
                deliverResult(response);
            }

            protected Result requestInBackground(Void... params) {
                NetWorkResponse response = HuoDongModelApi.listMchActivities(mchId);

                List<HuoDongModel> activityList = null;
                // bizData must be an object with an "activityList" array; a missing key leaves the
                // list null, and it is emptied below.
                if (response.isSuccess && response.bizData != null) {
                    Map<String, Object> body = GsonUtils.convertObject(response.bizData,
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    if (body != null && body.containsKey("activityList")) {
                        activityList = GsonUtils.convertObject(body.get("activityList"),
                                new TypeToken<List<HuoDongModel>>() {
                                }.getType());
                    }
                }

                // A failed request or an unparseable body yields an empty list, so callers tell
                // "no activities" apart from "failed" only by result.success.
                if (activityList == null) {
                    activityList = new ArrayList<HuoDongModel>();
                }

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = activityList;
                return result;
            }


            protected void deliverResult(Result response) {
                super.onPostExecute(response);
                if (!response.success) {
                    ToastUtils.showToastQuick(response.message);
                }
                if (listener != null) {
                    // onSuccess is the only completion callback and runs for failures as well, so
                    // response.success must be checked.
                    listener.onSuccess(response);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart();
                }
            }
        }.execute();
    }


    /**
     * Creates an activity from model and returns the new id as a String in result.data.
     */
    public static void submitActivity(HuoDongModel model, LoadCallback listener){
        new AsyncTask<Void, Void, Result>(){

            @Override
            protected Result doInBackground(Void... voids) {
                return requestInBackground(voids);
            }

            @Override
            protected void onPostExecute(Result response) {
                deliverResult(response);
            }

            //后台线程
            protected Result requestInBackground(Void... voids) {
                NetWorkResponse response = HuoDongModelApi.addActivity(model);

                // Stays empty when the request fails or the body has no "id".
                String id = "";
                if (response.isSuccess && response.bizData != null) {
                    Map<String, Object> body = GsonUtils.convertObject(response.bizData,
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    if (body != null && body.containsKey("id")){
                        // Gson maps JSON numbers in a Map<String, Object> to Double.
                        Object rawId = body.get("id");
                        // For example, an id of 1024 arrives as 1024.0 and becomes "1024"; a value
                        // that is not a Number is cast to String.
                        id = rawId instanceof Number ? String.valueOf(((Number) rawId).longValue()) : (String) rawId;
                    }
                }

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = id;
                return result;
            }

            //ui线程
            protected void deliverResult(Result response) {
                super.onPostExecute(response);
                if(!response.success){
                    ToastUtils.showToastQuick(response.message);
                }
                // Posted before the listener runs and regardless of success, so receivers of this
                // event reload even after a failed submit.
                NotifyHelper.postAction(EventAction.HUO_DONG_INFO_CHANGE);

                if (listener!=null){
                    listener.onSuccess(response);
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener!=null){
                    listener.onStart();
                }
            }

        }.execute();
    }

    /**
     * Loads all activity models; unlike loadActivityList, bizData here is the array itself rather
     * than an object wrapping it.
     */
    public static void loadAllActivities(LoadCallback listener){
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... voids) {
                return requestInBackground(voids);
            }

            @Override
            protected void onPostExecute(Result response) {
                deliverResult(response);
            }

            protected Result requestInBackground(Void... params) {
                NetWorkResponse response = HuoDongModelApi.listActivityModels();

                List<HuoDongModel> activityModels =null;
                if (response.isSuccess && response.bizData!=null) {
                    activityModels = GsonUtils.convertObject(response.bizData, new TypeToken<List<HuoDongModel>>() {
                    }.getType());
                }
                // Same empty-list fallback as loadActivityList, so result.data is always a List.
                if (activityModels==null){
                    activityModels =new ArrayList<>();
                }
                Result result=new Result();
                result.success=response.isSuccess;
                result.message=response.errorMsg;
                result.data=activityModels;
                return result;
            }

            //ui线程
            protected void deliverResult(Result response) {
                super.onPostExecute(response);
                if(!response.success){
                    ToastUtils.showToastQuick(response.message);
                }
                if (listener!=null){
                    listener.onSuccess(response);
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener!=null){
                    listener.onStart();
                }
            }
        }.execute();
    }

    public static void loadActivityDetail(String activityId, LoadCallback listener){
        // A null id returns at once without calling the listener, so neither onStart nor onSuccess
        // is delivered.
        if(activityId==null){
            return;
        }
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... voids) {
                return requestInBackground(voids);
            }

            @Override
            protected void onPostExecute(Result response) {
                deliverResult(response);
            }

            //后台线程
            protected Result requestInBackground(Void... params) {
                NetWorkResponse response = HuoDongModelApi.getActivityById(activityId);

                HuoDongModel activityModel =null;
                if (response.isSuccess && response.bizData!=null) {
                    // bizData here is the activity object itself.
                    activityModel = GsonUtils.convertObject(response.bizData, new TypeToken<HuoDongModel>() {
                    }.getType());
                }
                // A new HuoDongModel replaces a missing or unparseable detail, so result.data is
                // never null; only success tells whether the request worked.
                if (activityModel==null){
                    activityModel =new HuoDongModel();
                }
                Result result=new Result();
                result.success=response.isSuccess;
                result.message=response.errorMsg;
                result.data=activityModel;
                return result;
            }

            //ui线程
            protected void deliverResult(Result response) {
                super.onPostExecute(response);
                if(!response.success){
                    ToastUtils.showToastQuick(response.message);
                }
                if (listener!=null){
                    listener.onSuccess(response);
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener!=null){
                    listener.onStart();
                }
            }
        }.execute();
    }

    /**
     * Sends a status change for one activity; result.data is left unset, and only success and
     * message are filled.
     */
    public static void updateActivityStatus(String activityId, String status, LoadCallback listener){
        // As in loadActivityDetail, a null id skips both the request and the listener.
        if(activityId==null){
            return;
        }
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... voids) {
                return requestInBackground(voids);
            }

            @Override
            protected void onPostExecute(Result response) {
                deliverResult(response);
            }

            //后台线程
            protected Result requestInBackground(Void... params) {
                NetWorkResponse response = HuoDongModelApi.updateActivityStatus(activityId, status);
                Result result=new Result();
                result.success=response.isSuccess;
                result.message=response.errorMsg;
                return result;
            }

            //ui线程
            protected void deliverResult(Result response) {
                super.onPostExecute(response);
                if(!response.success){
                    ToastUtils.showToastQuick(response.message);
                }
                // Posted whether or not the update succeeded, before the listener is told.
                NotifyHelper.postAction(EventAction.HUO_DONG_INFO_CHANGE);

                if (listener!=null){
                    listener.onSuccess(response);
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener!=null){
                    listener.onStart();
                }
            }
        }.execute();
    }
}

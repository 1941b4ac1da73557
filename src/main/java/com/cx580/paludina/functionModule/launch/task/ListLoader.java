/*
 * Loads paged car and customer lists in background tasks and hands each page to the callback as a
 * PagedListData. A non-refresh load sends the last stored search time, while a refresh sends an
 * empty time. A successful page sets items, hasMore and the new search time, and is written to
 * local storage. A failed request returns the locally stored items with an error message instead.
 * Car loads are gated by a static flag so only one car task runs at a time, but customer loads are
 * always started.
 */
package com.cx580.paludina.functionModule.launch.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.model.CarApi;
import com.cx580.paludina.functionModule.car.model.CarDbHelper;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.cx580.paludina.functionModule.userCenter.model.CustomerCache;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.PagedListData;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表页加载器, 用来获取列表数据.
 */
public class ListLoader {

    private static class CarListTask extends AsyncTask<Void, Void, PagedListData<Car>>{

        boolean refresh = false;
        private int pageIndex, pageSize;
        /**
         * Static, so it is shared by every CarListTask. It is set in onPreExecute and cleared in
         * onPostExecute, both of which run on the main thread.
         */
        public static boolean loading = false;
        private LoadCallback callback;

        public CarListTask(int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.callback = callback;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            if(callback != null){
                callback.onStart();
            }
        }
        @Override
        protected PagedListData<Car> doInBackground(Void... params) {
            return loadCarList();
        }

        @Override
        protected void onPostExecute(PagedListData<Car> resultData) {
            super.onPostExecute(resultData);
            if(callback != null){
                callback.onSuccess(resultData);
            }
            // The flag is cleared only after the callback runs. A loadCars call made from inside
            // onSuccess is therefore still dropped by startLoad.
            loading = false;
        }

        protected PagedListData<Car> loadCarList(){
            PagedListData<Car> tableData = new PagedListData<>();
            tableData.refreshing = refresh;

            // A refresh sends an empty time. Other loads send the time stored under
            // "cache_time_car_list" from the previous response.
            String updateTime = refresh ? "" : AppPreferences.getCacheTime(
                    "cache_time_car_list");
            NetWorkResponse response = CarApi.listCars(
                    UserSession.getCurrentUser().getUserId(),
                    this.pageIndex,
                    this.pageSize,
                    updateTime);
            if (response.isSuccess) {
                // loaded is set only on success, so a page served from the database keeps the
                // default.
                tableData.loaded = true;

                Map<String, Object> bizData = response.getBizData(new TypeToken<Map<String, Object>>(){}.getType());
                if(bizData != null){
                    String nextFlag = StringUtils.toSafeString(bizData.get("nextFlag"));
                    String searchTime = StringUtils.toSafeString(bizData.get("searchTime"));
                    // The server's searchTime becomes the time sent by the next non-refresh load.
                    AppPreferences.setCacheTime("cache_time_car_list", searchTime);

                    List<Car> carList = response.parseCollectionsData(bizData.get("carList"), new TypeToken<List<Car>>(){}.getType());
                    // hasMore is true only when nextFlag equals "1"; any other value ends paging.
                    tableData.hasMore = "1".equals(nextFlag);
                    tableData.items = carList;
                }

                //refresh, replace data to db
                if (refresh) {
                    // A refresh passes the page to replaceAll, while later pages go to saveAll, so
                    // the stored set is rebuilt starting from a refresh.
                    CarDbHelper.replaceAll(tableData.items);
                } else {
                    CarDbHelper.saveAll(tableData.items);
                }

            } else {
                // 新车表如果缓存数据, 则在获取失败的时候设置成缓存
                tableData.items = CarDbHelper.getAll();
                // On failure, every stored car is returned whatever the pageIndex. The message is
                // the server's errorMsg, or the net_error string when that is empty.
                tableData.message = TextUtils.isEmpty(response.errorMsg) ? MainApplication.getStringRes(R.string.net_error) : response.errorMsg;
            }

            return tableData;
        }

        /**
         * While a car task is running, the request is dropped silently: the callback gets neither
         * onStart nor onSuccess.
         */
        public static void startLoad(int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
            if(!loading){
                new CarListTask(pageIndex, pageSize, refresh, callback).execute();
            }
        }
    }

    public static void loadCars(int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
      CarListTask.startLoad(pageIndex, pageSize, refresh, callback);
    }

    /**
     * Follows CarListTask's flow, with three differences: it passes a search keyword, it replaces
     * a null parsed list with an empty one, and its startLoad never checks the loading flag.
     */
    private static class CustomerListTask extends AsyncTask<Void, Void, PagedListData<Customer>>{

        boolean refresh = false;
        public static boolean loading = false;
        private LoadCallback callback;
        private String searchKeyword = "";
        private int pageIndex, pageSize;


        public CustomerListTask(String searchKeyword, int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.callback = callback;
            this.refresh = refresh;
            this.searchKeyword = searchKeyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            if(callback != null){
                callback.onStart();
            }
        }
        @Override
        protected PagedListData<Customer> doInBackground(Void... params) {
            return loadCustomerList();
        }

        @Override
        protected void onPostExecute(PagedListData<Customer> resultData) {
            super.onPostExecute(resultData);
            if(callback != null){
                callback.onSuccess(resultData);
            }
            loading = false;
        }

        protected PagedListData<Customer> loadCustomerList(){
            PagedListData<Customer> tableData = new PagedListData<>();
            tableData.refreshing = refresh;

            // 刷新时不带缓存时间
            String updateTime = refresh ? "" : AppPreferences.getCacheTime("cache_time_customer_list");

            String userId = UserSession.getCurrentUser().getUserId();
            NetWorkResponse response = UserApi.findCustomerList(searchKeyword, userId, "", pageIndex, pageSize, updateTime);
            if (response.isSuccess) {
                tableData.loaded = true;

                Map<String, Object> bizData = response.getBizData(new TypeToken<Map<String, Object>>(){}.getType());
                if(bizData != null){
                    String nextFlag = StringUtils.toSafeString(bizData.get("nextFlag"));
                    String searchTime = StringUtils.toSafeString(bizData.get("searchTime"));
                    AppPreferences.setCacheTime("cache_time_customer_list", searchTime);

                    // An unparseable list becomes an empty list, so the loop and the cache calls
                    // below receive a list.
                    List<Customer> carList = GsonUtils.convertObject(bizData.get("customerList"), new TypeToken<List<Customer>>(){}.getType());
                    if(carList == null){
                        carList = new ArrayList<>();
                    }
                    tableData.hasMore = "1".equals(nextFlag);
                    tableData.items = carList;
                }

                // resetCarNumberStr runs before caching, so both the cached and the returned
                // customers carry the recomputed value.
                for(Customer cm: tableData.items){
                    cm.resetCarNumberStr();
                }
                //refresh, replace data to db
                if (refresh) {
                    // A refresh goes to saveCustomers, while later pages go to addCustomers.
                    CustomerCache.saveCustomers(tableData.items);
                } else {
                    CustomerCache.addCustomers(tableData.items);
                }

            } else {
                 // On failure, the customers from loadCustomers are returned with the server
                 // message or net_error.
                 tableData.items = CustomerCache.loadCustomers();
                tableData.message = TextUtils.isEmpty(response.errorMsg) ? MainApplication.getStringRes(R.string.net_error) : response.errorMsg;
            }

            return tableData;
        }
        public static void startLoad(String searchKeyword, int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
            // There is no gating, so overlapping searches each start a task and each call its own
            // callback.
            new CustomerListTask(searchKeyword, pageIndex, pageSize, refresh, callback).execute();
        }

    }

    public static void loadCustomers(String searchKeyword, int pageIndex, int pageSize, boolean refresh, LoadCallback callback){
        CustomerListTask.startLoad(searchKeyword, pageIndex, pageSize, refresh, callback);
    }
}

/*
 * Loads order pages and order filter options off the main thread with AsyncTask and hands the
 * results to a LoadCallback on the main thread. loadOrders starts an OrderPageTask. The task reads
 * the selected entries of the static OrderListActivity.filters and calls
 * OrderService.fetchOrderList with a search time cached per order status. It then stores the
 * returned search time and wraps the page in PagedListData. loadFilters fetches channels and
 * products and flattens them into one OrderFilter list with title rows, wrapped in a Result.
 * markOrderRead writes an order to OrderCache in the background.
 */
package com.cx580.paludina.functionModule.order.loader;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.channel.Channel;
import com.cx580.paludina.functionModule.order.model.Order;
import com.cx580.paludina.functionModule.order.model.OrderCache;
import com.cx580.paludina.functionModule.order.model.OrderFilter;
import com.cx580.paludina.functionModule.order.model.OrderService;
import com.cx580.paludina.functionModule.order.model.OrderStatus;
import com.cx580.paludina.functionModule.order.view.OrderListActivity;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.PagedListData;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFilterLoader {

    /**
     * One task per page request: onStart runs before the background work and onSuccess after it,
     * both on the main thread. Failures are reported through PagedListData.message rather than
     * through a separate callback.
     */
    private static class OrderPageTask extends AsyncTask<Void, Void, PagedListData<Order>> {

        private int pageNo;
        boolean refresh = false;
        private int pageSize;
        private String orderStatus;
        private LoadCallback callback;

        public OrderPageTask(int pageNo, int pageSize, boolean refresh,
                             String orderStatus, LoadCallback callback) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.callback = callback;
            this.refresh = refresh;
            this.orderStatus = orderStatus;
        }

        /**
         * Static, so it is shared by all OrderPageTask instances; it is set true in onPreExecute
         * and false after the callback returns in deliverResult.
         */
        public static boolean loading = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected PagedListData<Order> doInBackground(Void... voids) {
            return queryOrders(voids);
        }

        /**
         * Runs on the background thread. Picks the cached search time for the status, builds the
         * filter strings and calls the service. On success it saves the returned search time and
         * fills items and hasMore; on failure only message is set.
         */
        protected PagedListData<Order> queryOrders(Void... voids) {
            PagedListData<Order> data = new PagedListData<>();
            // Copied into the result so the receiver can see whether this page was requested as a
            // refresh.
            data.refreshing = refresh;
            String searchTime;
            // orderStatus must not be null, because a switch on a null String throws
            // NullPointerException. The first four statuses each have their own cache-time key;
            // every other tab keys the "all" name with its own status, so tabs never share one.
            switch (orderStatus) {
                case OrderStatus.PRE_PRICE:
                    searchTime = AppPreferences.getCacheTime("cache_time_order_list_pre_price");
                    break;
                case OrderStatus.PRE_PAY:
                    searchTime = AppPreferences.getCacheTime("cache_time_order_list_pre_pay");
                    break;
                case OrderStatus.PRE_CONSUME:
                    searchTime = AppPreferences.getCacheTime("cache_time_order_list_pre_consume");
                    break;
                case OrderStatus.PRE_CONFIRM:
                    searchTime = AppPreferences.getCacheTime("cache_time_order_list_pre_confirm");
                    break;
                default:
                    searchTime = AppPreferences.getCacheTime("cache_time_order_list_all" + orderStatus);
                    break;
            }
            // 刷新时不带上次的查询时间
            if (refresh) {
                // An empty searchTime is still sent; the cached value is not cleared here and is
                // overwritten only when the response succeeds.
                searchTime = "";
            }

            String userId = UserSession.getCurrentUser().getUserId();
            String productIds = "";
            String channelkeys = "";
            // Reads the static filter list shared with OrderListActivity. TITLE rows and
            // unselected entries are skipped; CHANNEL entries go to channelkeys and PRODUCT
            // entries to productIds, each followed by a semicolon.
            for (OrderFilter productFilter : OrderListActivity.filters) {
                if (productFilter.isSelected) {
                    if (productFilter.type == OrderFilter.Type.CHANNEL) {
                        channelkeys += productFilter.productId + ";";
                    } else if (productFilter.type == OrderFilter.Type.PRODUCT) {
                        productIds += productFilter.productId + ";";
                    }
                }
            }
            // Drops the trailing separator: for example, selected products p1 and p2 give "p1;p2;"
            // and then "p1;p2". With nothing selected, both strings stay empty.
            if (productIds.endsWith(";")) {
                productIds = productIds.substring(0, productIds.length() - 1);
            }
            if (channelkeys.endsWith(";")) {
                channelkeys = channelkeys.substring(0, channelkeys.length() - 1);
            }
            NetWorkResponse response = OrderService.fetchOrderList(userId, orderStatus,
                    productIds, channelkeys,
                    pageNo, pageSize, searchTime);
            // loaded is set on any successful response, even when bizData does not yield a map and
            // items stay unset.
            if (response.isSuccess) {
                data.loaded = true;
                Type jsonType;
                jsonType = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = (Map<String, Object>) response.getBizData(jsonType);
                if (map != null) {
                    String nextFlag = StringUtils.toSafeString(map.get("nextFlag"));
                    String newSearchTime = StringUtils.toSafeString(map.get("searchTime"));
                    // Writes the new search time under the same key the read switch used, so the
                    // next non-refresh call for this status resumes from it; this also happens on
                    // refresh calls.
                    switch (orderStatus) {
                        case OrderStatus.PRE_PRICE:
                            AppPreferences.setCacheTime("cache_time_order_list_pre_price", newSearchTime);
                            break;
                        case OrderStatus.PRE_PAY:
                            AppPreferences.setCacheTime("cache_time_order_list_pre_pay", newSearchTime);
                            break;
                        case OrderStatus.PRE_CONSUME:
                            AppPreferences.setCacheTime("cache_time_order_list_pre_consume", newSearchTime);
                            break;
                        case OrderStatus.PRE_CONFIRM:
                            AppPreferences.setCacheTime("cache_time_order_list_pre_confirm", newSearchTime);
                            break;
                        default:
                            AppPreferences.setCacheTime("cache_time_order_list_all" + orderStatus, newSearchTime);
                            break;
                    }
                    jsonType = new TypeToken<List<Order>>() {
                    }.getType();
                    List<Order> bizData = (List<Order>) response.parseCollectionsData(map.get("orderList"), jsonType);
                    // Only the exact string "1" means another page exists; any other nextFlag
                    // value ends paging.
                    data.hasMore = "1".equals(nextFlag);
                    data.items = bizData;
                }
            } else {
                // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
                // net_error string resource.
                data.message = TextUtils.isEmpty(response.errorMsg) ? MainApplication.getStringRes(R.string.net_error) : response.errorMsg;
            }
            return data;
        }

        @Override
        protected void onPostExecute(PagedListData<Order> pagedListData) {
            super.onPostExecute(pagedListData);
            deliverResult(pagedListData);
        }

        /**
         * Failures also arrive through onSuccess, so receivers check loaded and message. The
         * loading flag is cleared only after the callback returns.
         */
        protected void deliverResult(PagedListData<Order> data) {
            if (callback != null) {
                callback.onSuccess(data);
            }
            loading = false;
        }

        /**
         * execute() queues the task on AsyncTask's default executor, which runs tasks one at a
         * time on current Android versions, so page requests run in the order they were started.
         */
        public static void start(int pageNo, int pageSize, boolean refreshing,
                                 String orderStatus,
                                 LoadCallback callback) {
            new OrderPageTask(pageNo, pageSize, refreshing, orderStatus, callback).execute();
        }
    }

    /**
     * Public entry point for paging; pageNo and pageSize are passed unchanged to the service
     * request.
     */
    public static void loadOrders(int pageNo, int pageSize,
                                  boolean refreshing, String orderStatus,
                                  LoadCallback callback) {
        OrderPageTask.start(pageNo, pageSize, refreshing, orderStatus, callback);
    }

    /**
     * The callback receives a Result whose data is the flattened list: a channel title row, one
     * CHANNEL row per channel, a product title row, then the parsed products. On a parse failure
     * data is null. On a failed request a toast shows errorMsg and the callback still runs.
     */
    public static void loadFilters(final LoadCallback callback) {
        new AsyncTask<Void, Void, NetWorkResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... voids) {
                return queryFilters(voids);
            }


            // Runs on the background thread and reuses the response object, replacing its bizData
            // twice: first with the list or null, then with the Result that wraps it.
            protected NetWorkResponse queryFilters(Void... voids) {
                NetWorkResponse netWorkResponse = OrderService.fetchProductList();
                try {
                    Type jsonType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    // If anything below throws, the exception is logged and bizData is cleared
                    // before it is wrapped below.
                    Map<String, Object> bizData = (Map<String, Object>) GsonUtils.convertObject(netWorkResponse.bizData, jsonType);
                    // When bizData converts to null, no title rows are built and data becomes
                    // null.
                    if (bizData != null) {
                        List<OrderFilter> list = new ArrayList<>();

                        // queryOrders ignores TITLE rows even if they are marked selected, so
                        // these rows only head sections of the list.
                        OrderFilter productChannelTitle = new OrderFilter();
                        productChannelTitle.name = "流量渠道";
                        productChannelTitle.type = OrderFilter.Type.TITLE;
                        list.add(productChannelTitle);

                        Object channelObje = bizData.get("channelList");
                        jsonType = new TypeToken<List<Channel>>() {
                        }.getType();
                        List<Channel> channelList = (List<Channel>) GsonUtils.convertObject(channelObje, jsonType);
                        if (channelList != null) {
                            for (Channel channel : channelList) {
                                // Channels reuse productId to hold channelKey, which is what
                                // queryOrders joins into channelkeys.
                                OrderFilter orderFilter = new OrderFilter();
                                orderFilter.name = channel.channelName;
                                orderFilter.productId = channel.channelKey;
                                orderFilter.type = OrderFilter.Type.CHANNEL;
                                list.add(orderFilter);
                            }
                        }

                        OrderFilter productTitle = new OrderFilter();
                        productTitle.name = "服务项目";
                        productTitle.type = OrderFilter.Type.TITLE;
                        list.add(productTitle);
                        Object productObje = bizData.get("productList");
                        jsonType = new TypeToken<List<OrderFilter>>() {
                        }.getType();
                        List<OrderFilter> productList = (List<OrderFilter>) GsonUtils.convertObject(productObje, jsonType);
                        // If productList converts to null, the list still holds both titles and
                        // any channels.
                        if (productList != null) {
                            list.addAll(productList);
                        }
                        netWorkResponse.bizData = list;
                    } else {
                        netWorkResponse.bizData = null;
                    }
                } catch (Exception e) {
                    LogUtils.logError("", e);
                    netWorkResponse.bizData = null;
                }
                // Success and message are copied from the response so the callback sees them
                // alongside the data without the NetWorkResponse.
                Result result = new Result<>();
                result.success = netWorkResponse.isSuccess;
                result.message = netWorkResponse.errorMsg;
                result.data = netWorkResponse.bizData;
                netWorkResponse.bizData = result;
                return netWorkResponse;
            }

            @Override
            protected void onPostExecute(NetWorkResponse netWorkResponse) {
                super.onPostExecute(netWorkResponse);
                deliverFilters(netWorkResponse);
            }

            // Runs on the main thread, so the toast and the callback need no thread switch.
            protected void deliverFilters(NetWorkResponse netWorkResponse) {
                if (!netWorkResponse.isSuccess) {
                    ToastUtils.showToast(netWorkResponse.errorMsg);
                }
                if (callback != null) {
                    callback.onSuccess(netWorkResponse.bizData);
                }
            }
        }.execute();
    }

    /**
     * Null orders or empty ids are ignored before any thread starts. Otherwise the order is saved
     * or updated in OrderCache on a background thread, with no callback.
     */
    public static void markOrderRead(final Order order) {
        if (order == null || TextUtils.isEmpty(order.orderId)) {
            return;
        }
        LogUtils.logDebug("devtrace", "OrderVC#updateOrderIsRead:Order:" + order);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return markRead(voids);
            }

            protected Void markRead(Void... voids) {
                OrderCache.saveOrder(order);
                return null;
            }
        }.execute();
    }
}

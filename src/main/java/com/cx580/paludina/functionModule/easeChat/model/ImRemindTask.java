/*
 * Queues "start chat" requests from an owner IM account to customer IM accounts and sends them one
 * at a time. Callers add entries with enqueue or enqueueWithCallback. The first call starts a
 * one-thread scheduler that posts queueCheck to the main thread every 100 ms, so the queue, the
 * running flag and lastRunTime are all handled there. Each check drops queued customers already
 * found in the cached conversation list, then starts an ImRemindTask for the head entry unless one
 * is running. A finished task removes its customer from the queue, reports to its callback and may
 * call ChatListenerHub's onRefresh.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.network.NetWorkResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 排队依次发送开始会话请求的任务
 */
public class ImRemindTask extends AsyncTask<Void, Void, NetWorkResponse> {
    public static final String TAG = "h";

    private String ownerImAccount;
    private String customerImAccount;
    private LoadCallback callback;


    protected NetWorkResponse request(Void... params) {
        return ChatApi.startChat(this.ownerImAccount, this.customerImAccount);
    }

    protected void handleResponse(NetWorkResponse response) {
        super.onPostExecute(response);
        // Removes every queued entry for this customer, compared case-insensitively, including the
        // head entry that started this task; that entry stays queued until this point.
        removePending(this.customerImAccount);
        if (callback != null) {
            callback.onSuccess(response.isSuccess);
        }
        long curTime = Calendar.getInstance().getTimeInMillis();
        // A true value here means the refresh is skipped, which happens only when entries are
        // still queued and the last refresh was at most 8000 ms ago. For example, with two entries
        // left and 3000 ms since the last refresh, nothing is sent, while an empty queue always
        // sends one and resets lastRunTime.
        boolean emitEvent = pendingRequests.size() >= 1 && (curTime - lastRunTime) <= (REFRESH_INTERVAL_MS);//8000 毫秒内多次请求，不需要发送多次事件
        if (!emitEvent) {
            lastRunTime = curTime;
            //发送通知
            ChatListenerHub.getInstance().onRefresh();

        }
        // Clearing the flag lets a later scheduler tick start the next queued entry.
        running = false;
    }

    //ui
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
        // execute() calls onPreExecute synchronously, so the flag is already true when queueCheck
        // returns and the next tick cannot start a second task.
        running = true;
    }

    //后台线程
    @Override
    protected NetWorkResponse doInBackground(Void... voids) {
        return request(voids);
    }

    //ui线程
    @Override
    protected void onPostExecute(NetWorkResponse restResponse) {
        handleResponse(restResponse);
    }

    public ImRemindTask(String ownerImAccount, String customerImAccount, LoadCallback callback) {
        this.ownerImAccount = ownerImAccount;
        this.customerImAccount = customerImAccount;
        this.callback = callback;
    }


    /**
     * Queue entry holding the arguments for one future ImRemindTask.
     */
    private static class PendingRequest {
        public String ownerImAccount = "";
        public String customerImAccount = "";
        public LoadCallback callback;
    }

    private static boolean running = false;

    private static long lastRunTime = 0;
    private static final long REFRESH_INTERVAL_MS = 8000L;
    private static List<PendingRequest> pendingRequests = new ArrayList<>();

    /**
     * Iterates over a copy so entries can be removed from pendingRequests without disturbing the
     * loop.
     */
    private static void removePending(String customerImAccount) {
        List<PendingRequest> delList = new ArrayList<>();
        for (PendingRequest req : pendingRequests) {
            delList.add(req);
        }
        for (PendingRequest req : delList) {
            if (req.customerImAccount.equalsIgnoreCase(customerImAccount)) {
                pendingRequests.remove(req);
            }
        }
    }

    public static void enqueue(String ownerImAccount, String customerImAccount) {
        enqueueWithCallback(ownerImAccount, customerImAccount, null);
    }

    public static void enqueueWithCallback(String ownerImAccount, String customerImAccount, LoadCallback callback) {
        // Entries without an owner account are ignored; an empty customer account is still queued.
        if (TextUtils.isEmpty(ownerImAccount)) {
            return;
        }
        PendingRequest item = new PendingRequest();
        item.customerImAccount = customerImAccount;
        item.ownerImAccount = ownerImAccount;
        item.callback = callback;
        pendingRequests.add(item);
        // Starts the scheduler once; later calls only append to the queue, which the running
        // scheduler picks up within about 100 ms.
        if (!schedulerStarted) {
            schedulerStarted = true;
            startScheduler();
        }
    }

    private static boolean schedulerStarted = false;
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static TimerTask schedulerTask = new TimerTask() {
        @Override
        public void run() {
            // The queue and the tasks live on the main thread; the scheduler only wakes it.
            mainHandler.post(queueCheck);
        }
    };

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable queueCheck = new Runnable() {
        @Override
        public void run() {
            List<Conversation> conversations = ChatCache.getConversations();
            //clean duplicates
            List<PendingRequest> delList = new ArrayList<>();
            for (PendingRequest req : pendingRequests) {
                delList.add(req);
            }
            // A customer that already has a conversation in ChatCache needs no start request, so
            // all its queued entries are dropped before the next one is chosen.
            for (PendingRequest req : delList) {
                for (Conversation convers : conversations) {
                    //已存在会话列表中，不需要再处理
                    if (convers.customerImAccount.equalsIgnoreCase(req.customerImAccount)) {
                        LogUtils.logDebug(TAG, "schedule()， removeRepeatCustomerImAccount：-->" + req.customerImAccount);
                        removePending(req.customerImAccount);
                    }
                }
            }
            if (pendingRequests.size() > 0) {
                PendingRequest item = pendingRequests.get(0);
                //执行任务
                if(running == false){
                    new ImRemindTask(item.ownerImAccount,item.customerImAccount,item.callback).execute();
                }
            }
        }
    };

    private static void startScheduler() {
        // There is no initial delay, so the first check runs at once, and each later one runs 100
        // ms after the previous post finishes.
        scheduler.scheduleWithFixedDelay(schedulerTask, 0, 100, TimeUnit.MILLISECONDS);
    }

}

/*
 * Sends a push registration id off the main thread: register skips empty ids, then the task's
 * background step wraps the id in a CxMiUser and discards the response.
 */
package com.cx580.paludina.functionModule.launch.model;

import android.os.AsyncTask;
import android.text.TextUtils;

public class PushRegisterTask extends AsyncTask<Void, Void, Void> {

    private String regId = "";


    public PushRegisterTask(String regId) {
        this.regId = regId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CxMiUser cxMiUser = new CxMiUser();
        cxMiUser.setRegId(regId);
        LaunchApi.bindXiaoMiPush(cxMiUser);
        return null;
    }

    public static void register(String regId) {
        // TextUtils.isEmpty treats null and "" alike, so neither starts a task.
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        new PushRegisterTask(regId).execute();
    }

}

/*
 * Fetches the latest version info off the main thread. When its integer updateVersion exceeds the
 * installed version code, it copies the download URL, force flag, description and header image URL
 * into UpdateDialog's static fields. It then always creates an UpdateDialog and calls checkUpdate,
 * which decides from forceFlag whether to show anything. isNewerVersion is a separate comparison
 * of dotted version strings.
 */
package com.cx580.paludina.functionModule.update;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;

import java.util.Map;

public class AppUpdateTask extends AsyncTask<String, Void, Map<String, String>> {
    private Activity activity;

    public AppUpdateTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 判断前一个版本号是否大于后一个版本号，假定后一个版本号不为null
     *
     * @param previousVersion 待比较的版本号
     * @param afterVersion    作为基准的版本号
     * @return 返回true表示前一个版本号大于后一个版本号
     */
    public static boolean isNewerVersion(String previousVersion, String afterVersion) {
        // A null candidate is never newer; afterVersion must be non-null, or split throws a
        // NullPointerException.
        if (previousVersion==null) return false;
        String[] previousArr = previousVersion.split("\\.");
        String[] afterArr = afterVersion.split("\\.");

        // Segments are compared as integers from the left, with 0 as castInt's fallback, and the
        // first unequal pair decides.
        if (afterArr.length <= previousArr.length) {
            if (afterArr.length == previousArr.length) {
                // 长度相同时逐段比较
                for (int i = 0; i < afterArr.length; i++) {
                    // For example, 2.10 against 2.9 gives true because 10 > 9 as numbers, and
                    // equal strings give false.
                    if (CastUtils.castInt(previousArr[i],0) > CastUtils.castInt(afterArr[i], 0)) {
                        return true;
                    }
                    if (CastUtils.castInt(previousArr[i],0) < CastUtils.castInt(afterArr[i], 0)) {
                        break;
                    }
                }
                return false;
            }
            // When the candidate has extra segments and every shared segment is equal, it counts
            // as newer only if an extra segment is above 0: 1.2.1 against 1.2 is true, but 1.2.0
            // against 1.2 is false.
            boolean flag = false;
            for (int index = 0; index < afterArr.length; index++) {
                if (CastUtils.castInt(previousArr[index],0) > CastUtils.castInt(afterArr[index], 0)) {
                    return true;
                }
                if (CastUtils.castInt(previousArr[index],0) < CastUtils.castInt(afterArr[index], 0)) {
                    break;
                }
                // 前面各段都相等时，检查前一个版本号多出的段是否有非0值
                if (index == afterArr.length - 1) {
                    for (int i = afterArr.length; i < previousArr.length; i++) {
                        if (CastUtils.castInt(previousArr[i],0) > 0) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
            return flag;
        }
        // 后一个版本号段数更多时，只比较前一个版本号的各段
        for (int i = 0; i < previousArr.length; i++) {
            if (CastUtils.castInt(previousArr[i],0) > CastUtils.castInt(afterArr[i], 0)) {
                return true;
            }
            if (CastUtils.castInt(previousArr[i],0) < CastUtils.castInt(afterArr[i], 0)) {
                break;
            }
        }
        return false;
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        return fetchVersionInfo(params);
    }

    protected Map<String, String> fetchVersionInfo(String... params) {
        return VersionInfoApi.getAppVersionInfo();
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        applyVersionInfo(result);
    }

    protected void applyVersionInfo(Map<String, String> result) {
        if(result!=null){
            //取到版本号
            int versionCode = CastUtils.castInt(result.get("updateVersion"),0);
            //本地版本号
            int currentVersionCode = AppUtils.getVersionCode(activity);
            // The fields are written only for a higher version; otherwise they keep their earlier
            // values.
            if(versionCode>currentVersionCode){
                UpdateDialog.downloadUrl = result.get("downloadUrl");
                UpdateDialog.forceFlag = result.get("forceFlag");
                UpdateDialog.description = result.get("description");
                UpdateDialog.topImageUrl = result.get("topImageUrl");
            }
        }
        // Runs even when result is null or not newer, so checkUpdate then acts on whatever
        // forceFlag already holds.
        new UpdateDialog(activity).checkUpdate();
    }
}

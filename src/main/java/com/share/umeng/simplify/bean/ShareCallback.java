/*
 * Callback for one share action that receives the target platform together with a message when the
 * share is being prepared, when it succeeds or when it fails.
 */
package com.share.umeng.simplify.bean;

public interface ShareCallback {
    void onPrepare(SharePlatform platform, String prepareMsg);
    void onSuccess(SharePlatform platform, String successMsg);
    void onFailure(SharePlatform platform, String errorMsg);
}

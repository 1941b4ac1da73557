// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMCallBack (no registry serves the SDK).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

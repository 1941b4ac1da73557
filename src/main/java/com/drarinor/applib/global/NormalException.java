/*
 * A checked exception that carries an error-code string alongside its message and optional cause.
 * errCode starts out empty, setErrCode turns null or empty input into an empty string, and
 * toString prints the class name, code and message together.
 */
package com.drarinor.applib.global;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 通用异常
 */
public class NormalException extends Exception {
    private static final long serialVersionUID = 1L;
    private String errCode = "";

    /**
     * The code is stored exactly as given, unlike setErrCode, so passing null here leaves
     * getErrCode returning null.
     */
    public NormalException(String message, String errCode){
        super(message);
        this.errCode = errCode;
    }

    public NormalException(String message, Throwable e){
        super(message, e);
    }

    public NormalException(String message, String errCode, Throwable e){
        super(message, e);
        this.errCode = errCode;
    }

    public NormalException(String message){
        super(message);
    }

    @NonNull
    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(@Nullable String errCode) {
        // Both null and an empty string are stored as an empty string.
        if (TextUtils.isEmpty(errCode)) {
            this.errCode = "";
        }else {
            this.errCode = errCode;
        }
    }

    @Override
    public String toString() {
        // getSimpleName reports the runtime class, so subclasses print their own name. Example:
        // new NormalException("timeout", "E01") prints "NormalException ErrCode:E01,
        // ErrMsg:timeout".
        String msg = getClass().getSimpleName();
        return msg + " ErrCode:" + errCode + ", ErrMsg:" + getMessage();
    }
}

/*
 * Serializable holder for a string code, a message and untyped data, defaulting to empty.
 */
package com.drarinor.network;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public String code = "";
    public String msg = "";
    public Object data = null;
}

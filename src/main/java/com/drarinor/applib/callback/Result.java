/*
 * Holds an outcome flag, message and typed data, defaulting to failure.
 */
package com.drarinor.applib.callback;

public class Result<T> {
    public boolean success = false;
    public String message = "";
    public T data;
}

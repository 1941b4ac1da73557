/*
 * Two boolean flags, both false until a caller sets them.
 */
package com.cx580.paludina.functionModule.userCenter.model;

public class FlagPair {
    public boolean flagOne = false;
    public boolean flagTwo = false;
}

package com.fenbetec.picker.dialog;

/**
 * Menu of a picker dialog; callers only build its Builder so far.
 */
public class MenuAdapter {

    public static class Builder {
    }
}

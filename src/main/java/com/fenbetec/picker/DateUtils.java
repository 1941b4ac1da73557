package com.fenbetec.picker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date checks of the pickers.
 */
public class DateUtils {

    /** Whether text is a real date written in the given pattern. */
    public static boolean isValidDate(String text, String pattern) {
        if (text == null || text.length() == 0) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}

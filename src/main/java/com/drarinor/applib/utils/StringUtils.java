package com.drarinor.applib.utils;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: null-safe conversion, formatting of money and numbers, and the input checks
 * of the forms (phone, car number, VIN, engine number, amounts).
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern CAR_NUMBER = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}[A-Z0-9\\u4e00-\\u9fa5]$");
    private static final Pattern CAR_NUMBER_INPUT = Pattern.compile("^[\\u4e00-\\u9fa5]?[A-Za-z0-9]{0,7}[\\u4e00-\\u9fa5]?$");
    private static final Pattern LETTERS_DIGITS = Pattern.compile("^[A-Za-z0-9]*$");
    private static final Pattern UPPER = Pattern.compile("^[A-Z0-9]*$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    private static final Pattern AMOUNT = Pattern.compile("^\\d+(\\.\\d{0,2})?$");
    private static final Pattern DISCOUNT = Pattern.compile("^\\d(\\.\\d)?$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    /** The text of a value, "" for null. */
    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The trimmed text of a value, "" for null. */
    public static String toTrimmedString(Object value) {
        return toSafeString(value).trim();
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /** Cuts the text to maxLength characters and marks the cut with "...". */
    public static String ellipsize(String text, int maxLength) {
        String s = toSafeString(text);
        if (maxLength > 0 && s.length() > maxLength) {
            return s.substring(0, maxLength) + "...";
        }
        return s;
    }

    /** Money with two decimals ("12.50"); "0.00" for an empty or unreadable value. */
    public static String formatMoney(Object value) {
        return formatNumber(true, value);
    }

    /**
     * A number as text: with two decimals when keepDecimals is set, else without trailing zeros
     * ("8.50" gives "8.5", "10.00" gives "10").
     */
    public static String formatNumber(boolean keepDecimals, Object value) {
        BigDecimal number = toDecimal(value);
        if (number == null) {
            number = BigDecimal.ZERO;
        }
        if (keepDecimals) {
            return new DecimalFormat("0.00").format(number);
        }
        return new DecimalFormat("0.##").format(number);
    }

    private static BigDecimal toDecimal(Object value) {
        String s = toTrimmedString(value);
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Two-digit time part: "5" gives "05". */
    public static String padTime(String value) {
        String s = toTrimmedString(value);
        return s.length() == 1 ? "0" + s : s;
    }

    /** MD5 hex of the text, used as a file name for cached downloads. */
    public static String hashString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(toSafeString(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(toSafeString(text).hashCode());
        }
    }

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    public static boolean isUppercase(String text) {
        return text != null && UPPER.matcher(text).matches();
    }

    /** Letters and digits only (codes, VIN, engine numbers). */
    public static boolean isValidCode(String text) {
        return text != null && LETTERS_DIGITS.matcher(text).matches();
    }

    /** Vehicle identification number while typed: letters and digits, at most 17. */
    public static boolean isCarCodeValid(String text) {
        return isValidCode(text) && text.length() <= 17;
    }

    /** Engine number while typed: letters and digits, at most 20. */
    public static boolean isEngineNumberValid(String text) {
        return isValidCode(text) && text.length() <= 20;
    }

    /** A complete plate number: province character, a letter, then 5 or 6 letters/digits. */
    public static boolean isValidCarNumber(String text) {
        return text != null && CAR_NUMBER.matcher(text.trim().toUpperCase(Locale.US)).matches();
    }

    /** A plate number while it is typed (a prefix of a valid one). */
    public static boolean isValidCarNumberInput(String text) {
        return text != null && CAR_NUMBER_INPUT.matcher(text).matches();
    }

    /** Upper-case plate number without spaces. */
    public static String formatCarNumber(String carNumber) {
        return toSafeString(carNumber).replace(" ", "").toUpperCase(Locale.US);
    }

    /** A date written yyyy-MM-dd. */
    public static boolean isValidDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            String s = text.trim();
            ParsePosition pos = new ParsePosition(0);
            if (format.parse(s, pos) == null || pos.getIndex() != s.length()) {
                throw new ParseException(s, pos.getIndex());
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Mileage in whole kilometres, up to 7 digits. */
    public static boolean isValidMileage(String text) {
        return isNumeric(text) && text.length() <= 7;
    }

    /** A positive amount with at most two decimals. */
    public static boolean isValidAmount(String text) {
        if (text == null || !AMOUNT.matcher(text.trim()).matches()) {
            return false;
        }
        return new BigDecimal(text.trim()).compareTo(BigDecimal.ZERO) > 0;
    }

    /** A discount between 0.1 and 9.9 with one decimal at most. */
    public static boolean isDiscountFormat(String text) {
        if (text == null || !DISCOUNT.matcher(text.trim()).matches()) {
            return false;
        }
        BigDecimal d = new BigDecimal(text.trim());
        return d.compareTo(BigDecimal.ZERO) > 0 && d.compareTo(BigDecimal.TEN) < 0;
    }

    /**
     * Writes the field back in upper case without spaces, with the watcher detached so that
     * setText does not call it again, and keeps the cursor at the end.
     */
    public static void formatInputText(EditText editText, TextWatcher watcher) {
        String text = editText.getText().toString();
        String formatted = formatCarNumber(text);
        if (formatted.equals(text)) {
            return;
        }
        editText.removeTextChangedListener(watcher);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(watcher);
    }
}

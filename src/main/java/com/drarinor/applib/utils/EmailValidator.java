package com.drarinor.applib.utils;

import java.util.regex.Pattern;

/**
 * Checks an e-mail address: local part, "@", and a domain with at least one dot.
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}

package com.ralsadex.applockpubliclibrary.library.module.function;

import android.util.Patterns;

public class EmailValidator {

    /**
     * True for a well-formed address such as name@example.com.
     */
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

package com.weldanor.utils;

import android.util.Patterns;

/**
 * Checks of what the user types.
 */
public class ValidateUtils
{
    /**
     * True when the whole text is an e-mail address.
     */
    public static boolean isEmailValid(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

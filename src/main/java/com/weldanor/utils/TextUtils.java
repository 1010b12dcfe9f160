package com.weldanor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers.
 */
public class TextUtils
{
    /**
     * The text URL-encoded as UTF-8, for a query parameter or a form body.
     */
    public static String changeStringToUrlSafeString(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
    }
}

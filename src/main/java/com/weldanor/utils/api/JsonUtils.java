package com.weldanor.utils.api;

import android.content.Context;

import com.weldanor.utils.SentryUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one value of a server response. A value that is missing or of the wrong type is reported
 * (with the request's url and the key) and read as the empty default: "", 0 or false. A JSON null
 * read as text is "null", as org.json gives it.
 */
public class JsonUtils
{
    public static String getString(Context context, String url, JSONObject json, String key)
    {
        try
        {
            return json.getString(key);
        }
        catch (JSONException e)
        {
            report(context, url, key, e);
            return "";
        }
    }

    public static int getInt(Context context, String url, JSONObject json, String key)
    {
        try
        {
            return json.getInt(key);
        }
        catch (JSONException e)
        {
            report(context, url, key, e);
            return 0;
        }
    }

    public static boolean getBoolean(Context context, String url, JSONObject json, String key)
    {
        try
        {
            return json.getBoolean(key);
        }
        catch (JSONException e)
        {
            report(context, url, key, e);
            return false;
        }
    }

    public static long getLong(Context context, String url, JSONObject json, String key)
    {
        try
        {
            return json.getLong(key);
        }
        catch (JSONException e)
        {
            report(context, url, key, e);
            return 0L;
        }
    }

    private static void report(Context context, String url, String key, JSONException e)
    {
        HashMap<String, String> tags = new HashMap<>();
        if (url != null)
            tags.put("url", url);
        tags.put("klucz", key);
        SentryUtils.logSentryDefaultError(context, e, "JSON", "Brak wartości lub zły typ w odpowiedzi serwera", tags);
    }
}

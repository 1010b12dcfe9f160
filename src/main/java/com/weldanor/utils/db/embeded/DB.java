package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The embedded database, opened while the splash shows. In this app it only serves adverts, which
 * come from an outside ad service that is not rebuilt here: no advert is ever stored, so both
 * getters give null (no advert is shown).
 */
public class DB
{
    private static DB instance;

    public static synchronized DB getInstance(Context context)
    {
        if (instance == null)
            instance = new DB();
        return instance;
    }

    private DB()
    {
    }

    /**
     * The banner advert; null, as none is stored.
     */
    public Bitmap getSmallAdvert(Context context)
    {
        return null;
    }

    /**
     * The full-screen advert; null, as none is stored.
     */
    public Bitmap getBigAdvert(Context context)
    {
        return null;
    }
}

package com.weldanor.dr100Pacjent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite store. It keeps the refresh token of the last login in a single row, so the
 * next start can log in again without the password. logOff stores "" there.
 */
public class InternalDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dr100pacjent_internal.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TOKEN = "refresh_token";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TOKEN = "token";
    /**
     * The one row the token lives in.
     */
    private static final int TOKEN_ROW_ID = 1;

    private static InternalDBHelper instance;

    /**
     * One helper per process, on the application context, so no activity is kept alive by it.
     */
    public static synchronized InternalDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InternalDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private InternalDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TOKEN + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_TOKEN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored refresh token with the given one.
     */
    public void putRefershToken(String refreshToken) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, TOKEN_ROW_ID);
        values.put(COLUMN_TOKEN, refreshToken);
        getWritableDatabase().insertWithOnConflict(TABLE_TOKEN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored refresh token: null when none was ever stored, "" after a log off.
     */
    public String getRefreshToken() {
        try (Cursor cursor = getReadableDatabase().query(TABLE_TOKEN, new String[]{COLUMN_TOKEN},
                COLUMN_ID + " = ?", new String[]{String.valueOf(TOKEN_ROW_ID)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        }
    }
}

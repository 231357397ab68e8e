/*
 * Opens events.db at version 1 for the event providers, creating on first open a single http_retry
 * table whose autoincrementing oid keys each queued request's url, method and body.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind {@link EventBasedContentProvider}, creating http_retry on first use.
 */
class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "events.db";
    private static final int DATABASE_VERSION = 1;

    EventDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps deleted oids from being handed out again, so a stale item URI never
        // reaches a newer row.
        db.execSQL("CREATE TABLE http_retry (oid INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, method TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

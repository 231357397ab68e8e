/*
 * Creates game.db at version 1 with seven tables, each keyed by an autoincrementing _id, and hands
 * out its writable database wrapped in an SQLiteDatabaseHolder. The anonymous SQLiteOpenHelper
 * runs the create statements only when the file is first created, so an existing file keeps its
 * tables as they are.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, creating its tables on first use.
 */
public class GameDatabaseHelper {

    private static final String DATABASE_NAME = "game.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Link columns such as category_id and player_id are plain integers with no foreign keys, so
     * nothing checks that the row they name exists.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE achievements (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT)",
            "CREATE TABLE game_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE rule_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE player (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE player_progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, player_id INTEGER, achievement_id INTEGER)",
            "CREATE TABLE player_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, player_id INTEGER, rule_action_id INTEGER)",
    };

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs in array order inside the transaction SQLiteOpenHelper opens for onCreate,
                // so one failing statement rolls back the whole creation.
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        // Each call makes a new holder, but SQLiteOpenHelper caches its open database, so the
        // holders share one connection.
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}

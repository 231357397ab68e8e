package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

/**
 * Gateway used by the game module classes to access data stored in {@link android.database.sqlite.SQLiteDatabase}.
 */
public class GameContentProvider extends ContentProvider {

    private static final String TAG = "GameContentProvider";
    // Used for the URI matcher
    private static final int ACHIEVEMENTS = 100;
    private static final int ACHIEVEMENT_ID = 200;

    private static final int CATEGORIES = 101;
    private static final int CATEGORY_ID = 201;

    private static final int GAME_INFO = 102;
    private static final int GAME_INFO_ID = 202;

    private static final int RULE_ACTIONS = 103;
    private static final int RULE_ACTION_ID = 203;

    private static final int PLAYER_PROGRESS = 104;
    private static final int PLAYER_PROGRESS_ID = 204;
    private static final int PLAYER_PROGRESS_UPDATE_ID = 304;

    private static final int PLAYER = 105;
    private static final int PLAYER_ID = 205;
    private static final int PLAYER_UPDATE_ID = 305;

    private static final int PLAYER_ACTIONS = 106;
    private static final int PLAYER_ACTIONS_ID = 206;

    /**
     * The URIs built by getUri and getUpdateUri and the patterns in uriMatcher all use this
     * authority, so they stay in step.
     */
    private static final String authority = "com.pelnenix.appJ73uZr4sq0.game.provider";

    /**
     * Static, so one helper is shared by every instance; it is null until onCreate runs, and every
     * CRUD method dereferences it.
     */
    private static GameDatabaseHelper database;

    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH as the root code makes match() return -1 for unregistered URIs, which
        // getTableName turns into IllegalArgumentException and getType into null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, getBasePath("achievements"), ACHIEVEMENTS);
        uriMatcher.addURI(authority, getItemBasePath("achievements"), ACHIEVEMENT_ID);

        uriMatcher.addURI(authority, getBasePath("categories"), CATEGORIES);
        uriMatcher.addURI(authority, getItemBasePath("categories"), CATEGORY_ID);

        uriMatcher.addURI(authority, getBasePath("game_info"), GAME_INFO);
        uriMatcher.addURI(authority, getItemBasePath("game_info"), GAME_INFO_ID);

        uriMatcher.addURI(authority, getBasePath("rule_actions"), RULE_ACTIONS);
        uriMatcher.addURI(authority, getItemBasePath("rule_actions"), RULE_ACTION_ID);

        uriMatcher.addURI(authority, getBasePath("player_progress"), PLAYER_PROGRESS);
        uriMatcher.addURI(authority, getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
        // Update URI for player progress
        uriMatcher.addURI(authority, getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE_ID);

        uriMatcher.addURI(authority, getBasePath("player"), PLAYER);
        uriMatcher.addURI(authority, getItemBasePath("player"), PLAYER_ID);
        // Update URI for player
        uriMatcher.addURI(authority, getUpdateBasePath("player"), PLAYER_UPDATE_ID);

        uriMatcher.addURI(authority, getBasePath("player_actions"), PLAYER_ACTIONS);
        uriMatcher.addURI(authority, getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
    }

    private static String getBasePath(String content) {
        // For example getBasePath("player") gives "game/player/", used both as the matcher pattern
        // and in URIs from getUri.
        return "game/" + content + "/";
    }

    private static String getItemBasePath(String content) {
        // The trailing # tells UriMatcher to accept a numeric segment, so "game/player/42" matches
        // PLAYER_ID.
        return getBasePath(content) + "#";
    }

    private static String getUpdateBasePath(String content) {
        // Update paths sit under a separate "game/update/" prefix, e.g. "game/update/player/", so
        // they cannot collide with collection or item paths.
        return "game/update/" + content + "/";
    }

    /**
     * It builds a proper URI for the type requested by the param <code>content</code>
     *
     * @param content the type of content to be fetched
     * @return an Uri object
     */
    public static Uri getUri(String content) {
        return Uri.parse("content://" + authority + "/" + getBasePath(content));
    }

    public static Uri getUpdateUri(String content) {
        // Only "player" and "player_progress" are registered under this prefix; any other content
        // name gives a URI that getTableName rejects.
        return Uri.parse("content://" + authority + "/" + getUpdateBasePath(content));
    }

	/*
     * onCreate is used mainly for initializing. In this case, the database helper object is
	 * constructed.
	 */

    @Override
    public boolean onCreate() {
        // Replaces the shared static helper each time a provider instance is created.
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {

        // Opens the database object through the writable accessor
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();


        /*
		 * Runs the query against the database.  Note that although the query HAS to be
		 * passed a name for the sort order, a null value for the name still produces unsorted output.
		 */
        Cursor c;
        // The holder is cast through Object so the check compiles; when the holder really is a
        // SQLiteDatabase the call goes through the instrumentation wrapper, otherwise straight to
        // the holder, and every other method repeats this split.
        if ((Object) db instanceof SQLiteDatabase) {
            // Only the table comes from the URI; an item ID segment does not filter rows,
            // selection and selectionArgs do.
            c = SQLiteInstrumentation.query((SQLiteDatabase) (Object) db, tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (c != null) {
            // Tells the Cursor what URI to watch, so it knows when its source data changes
            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                // Registering the query URI means that notifyChange calls from insert, update,
                // delete and bulkInsert on the same URI reach this cursor's observers.
                c.setNotificationUri(contentResolver, uri);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two update paths have a MIME type; collection, item and unknown URIs return
        // null.
        switch (uriMatcher.match(uri)) {
            case PLAYER_UPDATE_ID:
                return "playerUpdateType";
            case PLAYER_PROGRESS_UPDATE_ID:
                return "playerProgressUpdateType";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        /*
         * Inserts the row into the table and returns the new row's _id value
         */
        Uri qResult;
        long id;
        if ((Object) db instanceof SQLiteDatabase) {
            id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) db, tableName, null, values);
        } else {
            id = db.insert(tableName, null, values);
        }
        // SQLite insert returns -1 on failure, so a negative id skips notification and yields
        // Uri.EMPTY.
        if (id >= 0) {
            /*
             * Creates a URI representing a "by ID" query
             */
            qResult = ContentUris.withAppendedId(getUri(tableName), id);
            // Notifies the caller's URI, not the returned item URI: inserting through game/player/
            // with new id 42 returns .../game/player/42 but notifies .../game/player/.
            notifyChange(uri);
        } else {
            qResult = Uri.EMPTY;
        }
        return qResult;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        int count = 0;
        // Any exception from the delete is logged and swallowed, leaving count at 0, so no change
        // is notified and the caller sees zero rows deleted.
        try {
            if ((Object) db instanceof SQLiteDatabase) {
                count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) db, tableName, selection, selectionArgs);
            } else {
                count = db.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception ex) {
            CCLogger.error(TAG, ex.getMessage());
        }

        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        int count;
        if ((Object) db instanceof SQLiteDatabase) {
            count = SQLiteInstrumentation.update((SQLiteDatabase) (Object) db, tableName, values, selection, selectionArgs);
        } else {
            count = db.update(tableName, values, selection, selectionArgs);
        }

        // Unlike delete, exceptions from update propagate to the caller.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Performs a set of insertions within a transaction
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = getTableName(uri);
        int count = 0;

        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // All inserts share one transaction; insertOrThrow throws on a failed row, which skips
        // setTransactionSuccessful, so endTransaction in finally closes the batch without marking
        // it successful.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long _id;
                if ((Object) db instanceof SQLiteDatabase) {
                    _id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, value);
                } else {
                    _id = db.insertOrThrow(tableName, null, value);
                }
                if (_id < 0) {
                    break;
                }
                count++;
            }
            if (count >= 0) {
                db.setTransactionSuccessful();
                // Observers are notified once for the whole batch rather than once per row.
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }

        // The count is the number of rows inserted; an empty values array gives 0 but still marks
        // the transaction successful and notifies.
        return count;
    }

    private String getTableName(Uri uri) {
        // Item and update URIs map to the same table as their collection; e.g.
        // game/update/player_progress/ resolves to player_progress.
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS:
            case ACHIEVEMENT_ID:
                return "achievements";
            case CATEGORIES:
            case CATEGORY_ID:
                return "categories";
            case GAME_INFO:
            case GAME_INFO_ID:
                return "game_info";
            case RULE_ACTIONS:
            case RULE_ACTION_ID:
                return "rule_actions";
            case PLAYER_PROGRESS:
            case PLAYER_PROGRESS_ID:
            case PLAYER_PROGRESS_UPDATE_ID:
                return "player_progress";
            case PLAYER_ACTIONS:
            case PLAYER_ACTIONS_ID:
                return "player_actions";
            case PLAYER:
            case PLAYER_ID:
            case PLAYER_UPDATE_ID:
                return "player";
            default:
                // An unregistered URI fails here before any database is opened, since every CRUD
                // method calls this first.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private ContentResolver getContentResolver() {
        // getContext() is null before the provider is attached, so callers get null and skip
        // notifications instead of failing.
        if (getContext() == null) return null;

        return getContext().getContentResolver();
    }

    private void notifyChange(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            try {
                // A null observer means no observer is excluded from the notification; a
                // ConcurrentModificationException here is ignored so the completed write still
                // returns its result.
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException ex) {
            }
        }
    }

}

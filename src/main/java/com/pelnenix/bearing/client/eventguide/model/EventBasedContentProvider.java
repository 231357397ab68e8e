/*
 * Exposes one SQLite table through the ContentProvider query, insert, update and delete calls,
 * with each subclass choosing the table and its key column. Every operation uses the
 * EventDatabaseHelper created in onCreate, so onCreate must run first. When the URI has more than
 * one path segment, the caller's selection is narrowed to the row whose key equals the last
 * segment. After a change that touched rows, observers of the URI the caller passed are notified.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * A provider over one table, named by {@link #getTableName()}. URIs are content://authority/name
 * for the whole table and content://authority/name/&lt;oid&gt; for the row whose
 * {@link #getOidColumn()} is oid.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Created in onCreate; SQLiteOpenHelper opens the file lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private EventDatabaseHelper database;

    /**
     * Put into every SQL call as the table name.
     */
    public abstract String getTableName();

    /**
     * Concatenated into the selection text as it stands, so it must be a bare column name.
     */
    public abstract String getOidColumn();

    /**
     * @param authority the provider's authority
     * @param params the query parameters to append to the Uri
     * @param name the path under the authority
     * @return a {@link Uri.Builder} of content://authority/name?params
     */
    public static Uri.Builder getUri(String authority, String params, String name) {
        // encodedQuery adds params without escaping, so it must already be encoded, such as "a=1";
        // null leaves the URI with no query.
        return new Uri.Builder().scheme("content").authority(authority).path(name).encodedQuery(params);
    }

    @Override
    public boolean onCreate() {
        database = new EventDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = database.getReadableDatabase().query(getTableName(), projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets a holder of this cursor hear later notifyChange calls made on the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long oid = database.getWritableDatabase().insert(getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written;
        // Uri.EMPTY reports that, and no observer is told.
        if (oid < 0) {
            return Uri.EMPTY;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, oid);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(getTableName(),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        // Nothing is announced when no row matched, so updates and deletes that did nothing stay
        // silent.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(getTableName(), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private String getSelection(Uri uri, String selection) {
        // concatenateWhere joins the two with AND in parentheses, so "x = 1" becomes "(x = 1) AND
        // (oid = ?)" when the key column is oid. A null selection leaves only the key clause.
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?") : selection;
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        // The id is appended last to match the "?" that getSelection appends last. For example,
        // {"a"} on .../5 becomes {"a", "5"}. The two helpers must keep the same isItem test.
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        // A null observer means no registered observer is skipped.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

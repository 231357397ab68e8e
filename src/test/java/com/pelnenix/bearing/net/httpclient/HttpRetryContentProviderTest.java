/*
 * Robolectric test of the HTTP retry provider, driven through the ContentResolver. It checks the
 * URIs getUri builds, then queues three requests and reads them back by table and by item URI. It
 * then moves one request and deletes another, and counts the notifications an observer receives.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues request(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("method", "POST");
        values.put("body", "{}");
        return values;
    }

    /**
     * Sorting by oid returns requests in the order they were queued.
     */
    private List<String> urls(Uri uri) {
        List<String> found = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[] {"url"}, null, null, "oid")) {
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        return found;
    }

    @Test
    public void queuesRequestsForRetry() {
        // With null params, the URI has no query string.
        Uri uri = HttpRetryContentProvider.getUri(null).build();
        assertEquals("content://com.pelnenix.appJ73uZr4sq0.httpretry.provider/httpRetry?a=1",
                HttpRetryContentProvider.getUri("a=1").build().toString());
        List<Uri> heard = new ArrayList<>();
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                heard.add(changed);
            }
        });

        Uri first = resolver.insert(uri, request("http://a"));
        // The fresh table gives the first request oid 1.
        assertEquals(ContentUris.withAppendedId(uri, 1), first);
        Uri second = resolver.insert(uri, request("http://b"));
        resolver.insert(uri, request("http://c"));
        assertEquals(List.of("http://a", "http://b", "http://c"), urls(uri));
        // The item URI narrows the query to that request alone.
        assertEquals(List.of("http://b"), urls(second));

        ContentValues moved = new ContentValues();
        moved.put("url", "http://d");
        assertEquals(1, resolver.update(second, moved, null, null));
        assertEquals(1, resolver.delete(first, null, null));
        // The same item is already gone, so the second delete matches nothing.
        assertEquals(0, resolver.delete(first, null, null));
        assertEquals(List.of("http://d", "http://c"), urls(uri));
        // The three inserts, the update and the first delete notify; the delete that removed
        // nothing does not.
        assertEquals(5, heard.size());
    }
}

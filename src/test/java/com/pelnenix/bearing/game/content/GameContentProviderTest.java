/*
 * Robolectric tests that drive the game provider only through the application's ContentResolver.
 * They check reads and writes on each game table, all-or-nothing batch inserts, MIME types, which
 * changes reach observers, and how failures surface. Each test relies on starting from an empty
 * database, since it expects row ids to begin at 1.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues named(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    private static ContentValues pair(String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Queries only the given column and returns its values as strings, in cursor order. Integer
     * columns come back as their decimal text.
     */
    private List<String> column(Uri uri, String column, String selection, String[] args, String sortOrder) {
        List<String> found = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[] {column}, selection, args, sortOrder)) {
            assertEquals(1, c.getColumnCount());
            while (c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        return found;
    }

    @Test
    public void readsAndWritesEveryTable() {
        // Each pair is a table and one column to write and read back.
        String[][] tables = {
                {"categories", "name"}, {"achievements", "category_id"}, {"game_info", "name"},
                {"rule_actions", "name"}, {"player", "name"}, {"player_progress", "player_id"},
                {"player_actions", "rule_action_id"}};
        for (String[] table : tables) {
            Uri uri = GameContentProvider.getUri(table[0]);
            String column = table[1];
            // On the fresh table the three inserts get ids 1, 2 and 3.
            Uri first = resolver.insert(uri, pair(column, 1));
            assertEquals(ContentUris.withAppendedId(uri, 1), first);
            resolver.insert(uri, pair(column, 2));
            resolver.insert(uri, pair(column, 3));
            // "> 1" keeps rows 2 and 3, and DESC orders them "3", "2".
            assertEquals(List.of("3", "2"), column(uri, column, column + " > ?", new String[] {"1"}, column + " DESC"));

            // Updates through the item URI plus an explicit _id selection; the test expects
            // exactly one row to change.
            assertEquals(1, resolver.update(first, pair(column, 10), "_id = ?", new String[] {"1"}));
            // Removing row 2 leaves ids 1 (now 10) and 3, hence "10", "3" ordered by _id.
            assertEquals(1, resolver.delete(ContentUris.withAppendedId(uri, 2), "_id = ?", new String[] {"2"}));
            assertEquals(List.of("10", "3"), column(uri, column, null, null, "_id"));
        }
        // After the loop, player holds ids 1 and 3, so "_id = 3" matches one row.
        assertEquals(1, resolver.update(GameContentProvider.getUpdateUri("player"), named("ann"), "_id = 3", null));
        // With no selection, both remaining player_progress rows change, hence 2.
        assertEquals(2, resolver.update(GameContentProvider.getUpdateUri("player_progress"),
                pair("achievement_id", 7), null, null));
        assertEquals(List.of("ann"), column(GameContentProvider.getUri("player"), "name", "_id = 3", null, null));
        assertEquals(List.of("7", "7"), column(GameContentProvider.getUri("player_progress"), "achievement_id", null, null, null));
    }

    @Test
    public void bulkInsertCommitsABatchOrNoneOfIt() {
        Uri uri = GameContentProvider.getUri("categories");
        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[] {named("a"), named("b")}));

        ContentValues broken = named("c");
        broken.put("missing_column", 1);
        // The batch is a valid row "d" followed by one naming a column the table lacks, and
        // bulkInsert is expected to throw.
        assertThrows(SQLiteException.class,
                () -> resolver.bulkInsert(uri, new ContentValues[] {named("d"), broken}));
        // "d" being absent shows the failed batch was rolled back as a whole, while the first
        // batch stayed.
        assertEquals(List.of("a", "b"), column(uri, "name", null, null, "name"));
    }

    @Test
    public void onlyUpdateUrisHaveATypeOfTheirOwn() {
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        // Plain table URIs are expected to have no type.
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
    }

    @Test
    public void observersHearOfChangesThatChangedRows() {
        Uri uri = GameContentProvider.getUri("player");
        List<Uri> heard = new ArrayList<>();
        // notifyForDescendants is true, so item URIs such as .../player/1 reach this observer as
        // well.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                heard.add(changed);
            }
        });
        Uri item = resolver.insert(uri, named("ann"));
        resolver.bulkInsert(uri, new ContentValues[] {named("bob")});
        // Neither this zero-row update nor the zero-row delete below may notify, so neither adds
        // to the expected list.
        assertEquals(0, resolver.update(uri, named("x"), "_id = 99", null));
        assertEquals(0, resolver.delete(uri, "_id = 99", null));
        resolver.update(item, named("amy"), "_id = 1", null);
        resolver.delete(item, "_id = 1", null);
        // The insert and the one-row bulkInsert each notify the table URI once, and the update and
        // delete each notify the item URI.
        assertEquals(List.of(uri, uri, item, item), heard);
    }

    @Test
    public void errorPaths() {
        Uri unknown = Uri.parse("content://com.pelnenix.appJ73uZr4sq0.game.provider/game/unknown/");
        // The path ends in "unknown", and query is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));

        ContentValues broken = named("a");
        broken.put("missing_column", 1);
        // A failed insert is expected to return Uri.EMPTY rather than throw.
        assertEquals(Uri.EMPTY, resolver.insert(GameContentProvider.getUri("player"), broken));

        // Clearing the log first makes get(0) the entry the delete writes.
        ShadowLog.clear();
        // A delete whose selection names an unknown column is expected to return 0, not throw, and
        // to log at error level under the provider's tag with the column named in the message.
        assertEquals(0, resolver.delete(GameContentProvider.getUri("player"), "missing_column = 1", null));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("GameContentProvider").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertTrue(logged.msg.contains("missing_column"));
    }
}

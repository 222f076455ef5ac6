/*
 * Robolectric tests that run RecentPlayerProvider and RecentAnimeProvider through a
 * ContentResolver, checking insert, update, query and delete, and that an unknown projection
 * column is refused.
 */
package com.bravato.apt.recent_movie_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a row with id 42 and name "First" and checks that the returned Uri is the content
     * Uri plus a path segment. It then updates the name by id (exactly one row), reads back
     * "Second", deletes by id (one row) and finds the table empty. That last check assumes the
     * table held no rows before. The caller's values supply any extra columns a provider needs.
     */
    private void roundTrip(Uri uri, String idColumn, String nameColumn, ContentValues values) {
        values.put(idColumn, 42);
        values.put(nameColumn, "First");
        Uri inserted = resolver.insert(uri, values);
        assertNotNull(inserted);
        assertTrue(inserted.toString().startsWith(uri + "/"));

        ContentValues change = new ContentValues();
        change.put(nameColumn, "Second");
        assertEquals(1, resolver.update(uri, change, idColumn + "=?", new String[]{"42"}));
        try (Cursor c = resolver.query(uri, new String[]{nameColumn}, idColumn + "=?", new String[]{"42"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Second", c.getString(0));
        }
        assertEquals(1, resolver.delete(uri, idColumn + "=?", new String[]{"42"}));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void recentPlayerProviderStoresReadsChangesAndRemovesRows() {
        ContentValues values = new ContentValues();
        // The player provider's rows also carry a type column, so it is supplied here.
        values.put("type", 2);
        roundTrip(RecentPlayerProvider.CONTENT_URI, "movieID", "name", values);
    }

    @Test
    public void recentAnimeProviderStoresReadsChangesAndRemovesRows() {
        roundTrip(RecentAnimeProvider.CONTENT_URI, "anime_id", "anime_name", new ContentValues());
    }

    @Test
    public void strictProjectionRefusesAnUnknownColumn() {
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(RecentAnimeProvider.CONTENT_URI, new String[]{"secret"}, null, null, null));
    }
}

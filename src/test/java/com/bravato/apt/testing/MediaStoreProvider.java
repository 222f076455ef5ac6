/*
 * Fakes the device media store as an in-memory ContentProvider installed under the "media"
 * authority. Insert, query, update and delete share one list of rows. Query ignores selection,
 * arguments and sort order: it returns every row with the requested columns, newest date_added
 * first. Update and delete find their row by matching the URI's last path segment to _id.
 */
package com.bravato.apt.testing;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays the system's media provider in tests: keeps the rows a test inserts (with _data pointing at
 * real files) and answers queries with the requested columns, newest date_added first.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Rows are kept in insertion order. Only query sorts them, and it sorts a copy.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The _id is the row count after adding, so the first insert gets 1, and the returned URI
        // ends in that same number.
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns a row lacks come back as null in the cursor.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> sorted = new ArrayList<>(rows);
        // Compares b to a for descending order. A row without date_added counts as 0, so with
        // dates 1, 2 and 3 the order is 3, 2, 1.
        sorted.sort((a, b) -> Long.compare(date(b), date(a)));
        for (ContentValues row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static long date(ContentValues row) {
        Long date = row.getAsLong("date_added");
        return date == null ? 0 : date;
    }

    private ContentValues row(Uri uri) {
        for (ContentValues row : rows) if (String.valueOf(row.get("_id")).equals(uri.getLastPathSegment())) return row;
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // When no row matches, row(uri) is null, remove returns false and the count is 0.
        return rows.remove(row(uri)) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row != null) row.putAll(values);
        return row == null ? 0 : 1;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Every call answers with a PendingIntent whose action is the method name, stored under
        // "result".
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

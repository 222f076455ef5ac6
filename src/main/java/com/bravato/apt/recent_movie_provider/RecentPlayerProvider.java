/*
 * Serves the rows of recent_player_table from PlayerDatabaseHelper through the ContentProvider
 * interface. Its authority, com.bravato.apt.RecentProvider, keeps its URIs apart from the anime
 * provider's, although both use the path content_recent. Every data call fetches the helper's
 * database and, on API levels that support it, sends the work through a strict SQLiteQueryBuilder
 * that only knows the fifteen names from projectionMap. Earlier levels call SQLiteDatabase
 * directly with the caller's arguments. dbHelper is assigned in onCreate, which the framework runs
 * before these calls.
 */
package com.bravato.apt.recent_movie_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database.PlayerDatabaseHelper;

import java.util.HashMap;

public class RecentPlayerProvider extends ContentProvider {

    private static final String authority = "com.bravato.apt.RecentProvider";
    private static final String recentPath = "content_recent";
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/" + recentPath);

    public static final int CODE_RECENT = 100;
    public static final int CODE_RECENT_ID = 110;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, recentPath, CODE_RECENT);
        uriMatcher.addURI(authority, recentPath + "/#", CODE_RECENT_ID);
    }

    private PlayerDatabaseHelper dbHelper;

    /**
     * Identity map of the fifteen exposed columns; the strict builder accepts a column only if it
     * is a key here, so a new column that is queried or written on newer API levels must also be
     * added to this map.
     */
    private HashMap<String, String> projectionMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_id", "_id");
        map.put("movieID", "movieID");
        map.put("name", "name");
        map.put("year", "year");
        map.put("cover", "cover");
        map.put("episode_id", "episode_id");
        map.put("currentEpisode", "currentEpisode");
        map.put("count_episode", "count_episode");
        map.put("currentDuration", "currentDuration");
        map.put("thumbnail", "thumbnail");
        map.put("type", "type");
        map.put("default_data", "default_data");
        map.put("currentSeason", "currentSeason");
        map.put("count_season", "count_season");
        map.put("countDuration", "countDuration");
        return map;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsDelete = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteQueryBuilder.delete is available from API 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("recent_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowsDelete = sqLiteQueryBuilder.delete(db, selection, selectionArgs);
        } else {
            // On this path a null selection means no WHERE clause, so every row is deleted; the
            // return is the number of rows removed.
            rowsDelete = db.delete("recent_player_table", selection, selectionArgs);
        }
        return rowsDelete;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        long rowID = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteQueryBuilder.insert is available from API 30
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("recent_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowID = sqLiteQueryBuilder.insert(db, values);
        } else {
            rowID = db.insert("recent_player_table", null, values);
        }
        // A failed insert gives -1, and this test keeps failures from producing a URI; for row 5
        // the result is .../content_recent/5, and observers of that URI are notified.
        if (rowID > 0) {
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return
                null;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; returning true tells the framework the provider is usable,
        // and opening the database waits for the first query or write.
        dbHelper = new PlayerDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("recent_player_table");
        sqLiteQueryBuilder.setProjectionMap(projectionMap());
        sqLiteQueryBuilder.setStrict(true);
        // Grouping and having are fixed to null; a null projection expands to every column in the
        // map, while a requested column missing from the map makes the strict builder throw
        // instead of returning a cursor.
        return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsUpdate = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteQueryBuilder.update is available from API 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("recent_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowsUpdate = sqLiteQueryBuilder.update(db, values, selection, selectionArgs);
        } else {
            // Below API 29 the values are written directly; a null selection changes every row,
            // and the return counts the rows affected.
            rowsUpdate = db.update("recent_player_table", values, selection, selectionArgs);
        }

        return rowsUpdate;
    }
}

/*
 * Exposes the rows of recent_anime_player_table, held by AnimeDatabaseHelper, to other components
 * through the ContentResolver interface. Each of query, insert, update and delete opens the
 * helper's database. Where the running API level allows, the call goes through a strict
 * SQLiteQueryBuilder that only knows the column names from projectionMap. On older levels it calls
 * SQLiteDatabase directly. dbHelper is set in onCreate, so that must run before any data call, and
 * only insert posts a change notification, addressed to the new row's URI.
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

import app.database.AnimeDatabaseHelper;

import java.util.HashMap;

public class RecentAnimeProvider extends ContentProvider {

    private static final String authority = "com.bravato.apt.anime.RecentProvider";
    private static final String recentPath = "content_recent";
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/" + recentPath);

    public static final int CODE_RECENT = 100;
    public static final int CODE_RECENT_ID = 110;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, recentPath, CODE_RECENT);
        uriMatcher.addURI(authority, recentPath + "/#", CODE_RECENT_ID);
    }

    /**
     * Assigned once in onCreate and dereferenced by every data method, so none of them may run
     * before the framework has created the provider.
     */
    private AnimeDatabaseHelper dbHelper;

    /**
     * Maps each allowed column to itself, so a strict builder accepts exactly these ten names and
     * rejects any other column in a projection or, on newer API levels, in written values. A fresh
     * map is built on each call.
     */
    private HashMap<String, String> projectionMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("_id", "_id");
        map.put("anime_id", "anime_id");
        map.put("anime_name", "anime_name");
        map.put("anime_year", "anime_year");
        map.put("anime_thumb", "anime_thumb");
        map.put("anime_episode_current", "anime_episode_current");
        map.put("anime_episode_count", "anime_episode_count");
        map.put("anime_current_position", "anime_current_position");
        map.put("anime_type", "anime_type");
        map.put("default_data", "default_data");

        return map;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsDelete = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteQueryBuilder.delete is available from API 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("recent_anime_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowsDelete = sqLiteQueryBuilder.delete(db, selection, selectionArgs);
        } else {
            // Below API 29 neither the projection map nor strict mode applies; a null selection
            // adds no WHERE clause and removes every row, and the count of deleted rows is
            // returned.
            rowsDelete = db.delete("recent_anime_player_table", selection, selectionArgs);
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
            sqLiteQueryBuilder.setTables("recent_anime_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowID = sqLiteQueryBuilder.insert(db, values);
        } else {
            rowID = db.insert("recent_anime_player_table", null, values);
        }
        // An insert failure yields -1, so only a real row id builds the item URI and notifies
        // observers; otherwise the caller gets null and nothing is notified.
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
        dbHelper = new AnimeDatabaseHelper(getContext());
        // Returning true reports a successful load; the database itself is only requested inside
        // each query or write.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("recent_anime_player_table");
        sqLiteQueryBuilder.setProjectionMap(projectionMap());
        sqLiteQueryBuilder.setStrict(true);
        // Grouping and having are fixed to null; a null projection selects every column in the
        // projection map, and a null sortOrder leaves row order to SQLite.
        return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsUpdate = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteQueryBuilder.update is available from API 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("recent_anime_player_table");
            sqLiteQueryBuilder.setProjectionMap(projectionMap());
            sqLiteQueryBuilder.setStrict(true);
            rowsUpdate = sqLiteQueryBuilder.update(db, values, selection, selectionArgs);
        } else {
            // The values reach the table without the column map here; a null selection updates
            // every row.
            rowsUpdate = db.update("recent_anime_player_table", values, selection, selectionArgs);
        }

        return rowsUpdate;
    }
}

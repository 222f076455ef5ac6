/*
 * Opens a SQLite database that holds one table, with one row per anime entry: its id, name, year,
 * thumbnail, current and total episode, playback position, type and a free text field. The table
 * is created on first open and rebuilt on a version change.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnimeDatabaseHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ANIME_ID = "anime_id";
    public static final String COLUMN_ANIME_NAME = "anime_name";
    public static final String COLUMN_ANIME_THUMB = "anime_thumb";
    public static final String COLUMN_ANIME_TYPE = "anime_type";
    public static final String COLUMN_ANIME_YEAR = "anime_year";
    public static final String COLUMN_CURRENT_POSITION = "anime_current_position";
    public static final String COLUMN_DEFAULT_DATA = "default_data";
    public static final String COLUMN_EPISODE_COUNT = "anime_episode_count";
    public static final String COLUMN_EPISODE_CURRENT = "anime_episode_current";
    public static final String COLUMN_ID = "_id";
    /**
     * Only anime_id is declared not null besides the autoincrement _id, so an insert may leave
     * every other column null.
     */
    private static final String CREATE_TABLE_SQL = "create table recent_anime_player_table (_id integer primary key autoincrement, anime_id integer not null, anime_name text, anime_year text, anime_thumb text, anime_episode_current integer, anime_episode_count integer, default_data text, anime_current_position integer, anime_type text )";
    /**
     * Raising this number makes the framework call onUpgrade on existing databases, which wipes
     * every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "recent_anime_skyplayer";
    public static final String TABLE_NAME = "recent_anime_player_table";

    public AnimeDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops instead of migrating, whatever oldVersion and newVersion are, then recreates the
        // table empty.
        database.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        onCreate(database);
    }
}

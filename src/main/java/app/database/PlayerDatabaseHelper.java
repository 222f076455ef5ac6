/*
 * Opens a second SQLite database with one table whose rows track playback of a titled item: movie
 * id, name, year, cover and thumbnail, episode and season counters, current and total duration, a
 * numeric type and a free text field. The table is created on first open and rebuilt on a version
 * change. Callers go through the inherited open-helper methods and use the public constants for
 * table and column names.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayerDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column names mix camelCase and snake_case, so queries should use these constants rather than
     * retyped names.
     */
    public static final String COLUMN_COUNT_DURATION = "countDuration";
    public static final String COLUMN_COUNT_EPISODE = "count_episode";
    public static final String COLUMN_COUNT_SEASON = "count_season";
    public static final String COLUMN_COVER = "cover";
    public static final String COLUMN_CURRENT_DURATION = "currentDuration";
    public static final String COLUMN_CURRENT_EPISODE = "currentEpisode";
    public static final String COLUMN_CURRENT_SEASON = "currentSeason";
    public static final String COLUMN_DEFAULT_DATA = "default_data";
    public static final String COLUMN_EPISODE_ID = "episode_id";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MOVIE_ID = "movieID";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_YEAR = "year";
    /**
     * movieID and type are the only not-null columns besides _id, so an insert lacking either
     * fails. Here type is an integer, unlike the text anime_type column of the anime table.
     */
    private static final String CREATE_TABLE_SQL = "create table recent_player_table (_id integer primary key autoincrement, movieID integer not null, name text, year text, cover text, episode_id text, currentEpisode integer, count_episode integer, currentDuration integer, thumbnail text, type integer not null, default_data text, currentSeason integer, count_season integer, countDuration integer);";
    /**
     * At version 1 onUpgrade never runs until this number is raised.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "recent_skyplayer";
    public static final String TABLE_NAME = "recent_player_table";

    public PlayerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade discards all stored rows instead of migrating them.
        database.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        onCreate(database);
    }
}

/*
 * Tests the background savers that record playback progress: local positions go to
 * PlayerDatabaseHelper, partner items go to RecentPlayerProvider and anime items go to
 * RecentAnimeProvider. The local and partner saves are awaited by polling. The anime updater is
 * checked straight after its calls return, so it is expected to finish before returning. The
 * partner and anime cases each save the same item twice to prove that the second save updates the
 * existing row instead of adding one.
 */
package com.bravato.apt.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bravato.apt.database.PlayerDatabaseHelper;
import com.bravato.apt.model.DataAnime;
import com.bravato.apt.model.DataPlayer;
import com.bravato.apt.model.RecentLocal;
import com.bravato.apt.recent_movie_provider.RecentAnimeProvider;
import com.bravato.apt.recent_movie_provider.RecentPlayerProvider;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RecentSaversTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 200 times with 10 ms sleeps, about 2 s. It returns quietly on timeout, so the
     * assertion that follows is what reports a save that never arrived.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
    }

    /**
     * Counts the rows whose column equals value, using a bound "column=?" selection. The cursor is
     * closed by try-with-resources.
     */
    private int count(android.net.Uri uri, String column, String value) {
        try (Cursor c = context.getContentResolver().query(uri, null, column + "=?", new String[]{value}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void localRecentIsSavedInTheBackground() throws Exception {
        PlayerDatabaseHelper db = new PlayerDatabaseHelper(context);
        // Establishes that id 77 starts with position 0, so the later 3000 can only come from the
        // save.
        assertEquals(0L, db.getVideoPosition("77"));
        RecentLocal recent = new RecentLocal();
        recent.setId("77");
        recent.setCurrentPos("3000");
        new RecentLocalSaver(recent, context).save();
        await(() -> db.getVideoPosition("77") == 3000L);
        assertEquals(3000L, db.getVideoPosition("77"));
    }

    @Test
    public void partnerItemGoesToRecentPlayerProviderOnceAndIsUpdated() throws Exception {
        DataPlayer data = new DataPlayer();
        data.setMMovieId("501");
        data.setName("Movie");
        data.setType(1);
        data.setCurrentDuration(1000);
        // The first save inserts the row. Waiting for its movieID count to reach 1 keeps the
        // second save from racing the insert.
        new RecentPlayerSaver("new_nova_content", data, context).save();
        await(() -> count(RecentPlayerProvider.CONTENT_URI, "movieID", "501") == 1);
        data.setCurrentDuration(9000);
        // Saves again with the same movie id. The test waits for currentDuration 9000, then checks
        // that movieID 501 still has one row, so the save updated the row rather than inserting a
        // second one.
        new RecentPlayerSaver("new_nova_content", data, context).save();
        await(() -> count(RecentPlayerProvider.CONTENT_URI, "currentDuration", "9000") == 1);
        assertEquals(1, count(RecentPlayerProvider.CONTENT_URI, "movieID", "501"));
        assertEquals(1, count(RecentPlayerProvider.CONTENT_URI, "default_data", "new_nova_content"));
    }

    @Test
    public void animeItemReachesRecentAnimeProviderAndIsAnnounced() {
        DataAnime anime = new DataAnime();
        anime.setAnimeId(9);
        anime.setName("Anime");
        anime.setCurrentEpisode(3);
        // Publishes episode 3, then episode 4, for anime 9. With no waiting, the test expects one
        // row holding episode 4 and one broadcast per call.
        new RecentAnimeUpdater(anime, context).publishRecentAnime();
        anime.setCurrentEpisode(4);
        new RecentAnimeUpdater(anime, context).publishRecentAnime();
        assertEquals(1, count(RecentAnimeProvider.CONTENT_URI, "anime_id", "9"));
        assertEquals(1, count(RecentAnimeProvider.CONTENT_URI, "anime_episode_current", "4"));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        // The first broadcast must carry this action and be addressed explicitly to the
        // com.tea.anime package.
        assertEquals("skyplayer_refresh_recent_tea_anime", sent.get(0).getAction());
        assertEquals("com.tea.anime", sent.get(0).getComponent().getPackageName());
    }
}

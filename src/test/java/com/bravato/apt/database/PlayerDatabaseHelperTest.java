/*
 * Robolectric tests of PlayerDatabaseHelper on the application context, covering the playlist
 * tables and the recent-video table. The assertions assume every table starts empty for each test:
 * for example, playlist positions and the final empty checks count only rows added here.
 */
package com.bravato.apt.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravato.apt.model.PlayList;
import com.bravato.apt.model.PlaylistItem;
import com.bravato.apt.model.RecentLocal;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerDatabaseHelperTest {
    private final PlayerDatabaseHelper db = new PlayerDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void playlistsAreCreatedRenamedFilledAndDeleted() throws Exception {
        db.addPlayList("Old");
        // The sleep puts the two playlists in different seconds. getAllPlaylists is expected to
        // list the newest first, so "New" is at index 0.
        Thread.sleep(1100); // time stamps count in seconds
        db.addPlayList("New");
        ArrayList<PlayList> lists = db.getAllPlaylists();
        assertEquals("New", lists.get(0).getName());
        assertEquals("Old", lists.get(1).getName());
        // The id of "Old", which later calls use for renaming, filling and deleting.
        int id = lists.get(1).getPlayListId();
        db.renamePlayList("Renamed", id);
        assertEquals("Renamed", db.getAllPlaylists().get(1).getName());

        db.addPlaylistItem(new PlaylistItem(id, "v1", "one.mp4", "/v/one.mp4", "10"));
        db.addPlaylistItem(new PlaylistItem(id, "v2", "two.mp4", "/v/two.mp4", "20"));
        // Adding v1 to the second playlist as well makes getVideoAddedCount("v1") return 2,
        // counting across playlists.
        db.addPlaylistItem(new PlaylistItem(lists.get(0).getPlayListId(), "v1", "one.mp4", "/v/one.mp4", "10"));
        assertTrue(db.isItemInPlaylist(id, "v2"));
        assertTrue(db.containsVideo("v1"));
        assertEquals(2, db.getVideoAddedCount("v1"));
        ArrayList<PlaylistItem> items = db.getPlaylistItemsById(id);
        assertEquals(2, items.size());
        // Items come back in the order they were added, so one.mp4 is first.
        assertEquals("/v/one.mp4", items.get(0).getVideoPath());
        assertEquals(2, db.getItemCountInPlaylist(id));
        assertEquals(2, db.getAllPlaylists().size());

        // The return value is the number of rows removed.
        assertEquals(1, db.removeItemFromPlaylist(id, "v2"));
        assertFalse(db.isItemInPlaylist(id, "v2"));
        assertTrue(db.deletePlaylistById(id));
        assertEquals(1, db.getAllPlaylists().size());
        assertTrue(db.deletePlaylist("New"));
        assertTrue(db.getAllPlaylists().isEmpty());
    }

    @Test
    public void recentsKeepTheLastPositionOfEachVideo() {
        // Saving v1 again replaces its row instead of adding one. The table keeps two rows, v1 is
        // listed first after its later save, and its position becomes 4200.
        db.saveRecent(recent("v1", "1500"));
        db.saveRecent(recent("v2", "900"));
        db.saveRecent(recent("v1", "4200"));
        ArrayList<RecentLocal> recents = db.getAllRecentLocals();
        assertEquals(2, recents.size());
        assertEquals("v1", recents.get(0).getId());
        assertEquals(4200L, db.getVideoPosition("v1"));
        // An unknown id gives position 0 rather than failing.
        assertEquals(0L, db.getVideoPosition("missing"));
        assertEquals("v2.mp4", db.getRecentIfAvailable("v2").getName());

        assertTrue(db.deleteRecent("v2"));
        // A second delete of the same id returns false, since no row matched.
        assertFalse(db.deleteRecent("v2"));
        assertNull(db.getRecentIfAvailable("v2"));
        assertEquals(1, db.getAllRecentLocals().size());
    }

    private static RecentLocal recent(String id, String position) {
        RecentLocal recent = new RecentLocal();
        recent.setId(id);
        recent.setName(id + ".mp4");
        recent.setPath("/v/" + id + ".mp4");
        recent.setCurrentPos(position);
        recent.setDuration("60000");
        return recent;
    }
}

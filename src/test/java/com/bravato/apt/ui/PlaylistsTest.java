/*
 * Drives one playlist through its whole life on Robolectric screens. Three videos go into a fake
 * media store, and the home list adds two of them to a new playlist. The library tab then opens
 * it, and the detail screen adds the third video, plays, removes one item and empties the
 * playlist. The helpers share the detail field, so shown() and playlistAction() work only after
 * the test has built DetailPlaylistActivity. Each step is checked through the views, and the last
 * one through the database as well.
 */
package com.bravato.apt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.R;
import com.bravato.apt.database.PlayerDatabaseHelper;
import com.bravato.apt.fragment.BottomSheetAllVideoFragment;
import com.bravato.apt.model.PlaylistItem;
import com.bravato.apt.testing.MediaStoreProvider;
import com.bravato.apt.testing.Screens;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Playlists: made from a video's actions, listed in the library, filled, played and emptied. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * A fresh folder for the video files passed to Screens.addVideo; JUnit creates it before the
     * test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only once the test builds DetailPlaylistActivity; shown() and playlistAction() read it,
     * so calling them earlier throws NullPointerException.
     */
    private DetailPlaylistActivity detail;

    /**
     * Long-clicks a video row to open its action dialog, then taps add-to-playlist; the latest
     * dialog after that tap is returned, so the caller gets the playlist dialog rather than the
     * action dialog.
     */
    private static Dialog addToPlaylist(RecyclerView videos, int row) {
        Screens.row(videos, row).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vAddToPlaylist).performClick();
        Screens.waitFor(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Robolectric does not lay out a ListView by itself, so populateItems() first makes its
     * children from the adapter; without it getChildCount() would be 0. Names are then read from
     * each row's tvName in row order, fresh on every call.
     */
    private List<String> shown() {
        ListView list = detail.findViewById(R.id.lvPlaylist);
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the playlist's option dialog and taps one of its actions; actionId must belong to that
     * dialog, or findViewById gives null.
     */
    private void playlistAction(int actionId) {
        detail.findViewById(R.id.ivOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
        Screens.waitFor(() -> true);
    }

    @Test
    public void aPlaylistIsMadeListedFilledPlayedAndEmptied() throws Exception {
        // Granted before the home screen is built, so its setup already finds the video permission
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MediaStoreProvider media = MediaStoreProvider.install();
        Screens.addVideo(media, tmp.getRoot(), "one.mp4", 3);
        Screens.addVideo(media, tmp.getRoot(), "two.mp4", 2);
        Screens.addVideo(media, tmp.getRoot(), "three.mp4", 1);
        MainActivityMobile home = Robolectric.buildActivity(MainActivityMobile.class).setup().get();
        RecyclerView videos = home.findViewById(R.id.recyclerView);
        // The list fills after setup, so the test waits for all three rows; rows 0 and 1 must be
        // one.mp4 and two.mp4, as the later name check shows.
        Screens.waitFor(() -> videos.getAdapter().getItemCount() == 3);

        // A new playlist named in the dialog, then the same playlist picked from its list.
        Dialog dialog = addToPlaylist(videos, 0);
        ((EditText) dialog.findViewById(R.id.edtPlaylistName)).setText("Trip");
        // Creates "Trip" holding row 0's video; the next line adds row 1 by picking position 0,
        // the only playlist in the picker.
        dialog.findViewById(R.id.tvCreatePlaylist).performClick();
        shadowOf((ListView) addToPlaylist(videos, 1).findViewById(R.id.lvPlaylists)).performItemClick(0);

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select();
        Screens.waitFor(() -> true);
        RecyclerView library = home.findViewById(R.id.libraryRecyclerView);
        // Two videos: one.mp4 from the create step and two.mp4 from the pick.
        assertEquals("2 videos", ((TextView) Screens.row(library, 0).findViewById(R.id.tvInfo)).getText().toString());
        Screens.row(library, 0).performClick();
        // Under Robolectric the click only records the intent, so the detail screen is built from
        // it by hand; its playlist id is kept for the play and database checks, with -1 showing a
        // missing extra.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("Trip", open.getStringExtra("playlist_name"));
        int id = open.getIntExtra("playlist_id", -1);

        detail = Robolectric.buildActivity(DetailPlaylistActivity.class, open).setup().get();
        assertEquals(List.of("one.mp4", "two.mp4"), shown());

        playlistAction(R.id.vAddItemToPlaylist);
        // Takes fragment 0, so this relies on the sheet being the only fragment on the detail
        // screen.
        BottomSheetAllVideoFragment sheet = (BottomSheetAllVideoFragment) detail.getSupportFragmentManager().getFragments().get(0);
        RecyclerView all = sheet.requireView().findViewById(R.id.rcvAllVideo);
        Screens.waitFor(() -> all.getAdapter().getItemCount() == 3);
        // All three videos are offered, and row 2 is the one not yet in the playlist; after it is
        // selected, tvAddSelected adds it.
        Screens.row(all, 2).performClick();
        sheet.requireView().findViewById(R.id.tvAddSelected).performClick();
        Screens.waitFor(() -> shown().size() == 3);
        assertEquals("three.mp4", shown().get(2));

        // Play-all starts at the first item, one.mp4, and carries the same playlist id the library
        // passed in.
        playlistAction(R.id.vPlay);
        Intent playAll = shadowOf(detail).getNextStartedActivity();
        assertEquals("one.mp4", playAll.getStringExtra("name"));
        assertEquals(id, playAll.getIntExtra("playlist_id", -1));
        // Tapping item 1 plays that item alone, two.mp4.
        shadowOf((ListView) detail.findViewById(R.id.lvPlaylist)).performItemClick(1);
        assertEquals("two.mp4", shadowOf(detail).getNextStartedActivity().getStringExtra("name"));

        ((ListView) detail.findViewById(R.id.lvPlaylist)).getChildAt(1).findViewById(R.id.ivMenu).performClick();
        // Deletes item 1 (two.mp4) from its row menu, leaving items 0 and 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.vDeleteItemPlaylist).performClick();
        assertEquals(List.of("one.mp4", "three.mp4"), shown());

        // The same id in the option dialog empties the whole playlist; the placeholder then shows,
        // and a new helper confirms that the database also holds no items for the id.
        playlistAction(R.id.vDeleteItemPlaylist);
        assertEquals(List.of(), shown());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vPlaceholder).getVisibility());
        List<PlaylistItem> left = new PlayerDatabaseHelper(detail).getPlaylistItemsById(id);
        assertEquals(0, left.size());
    }
}

/*
 * Drives MainActivityMobile with a fake media store that is new for each test instance, so videos
 * added through Screens.addVideo are what the Videos and Folders tabs read. The start method
 * grants video access and builds a fresh activity; it may run twice in one test to check what
 * persists. The section method selects a tab by its text and returns the view of the fragment
 * tagged with that same text. The recents tests seed PlayerDatabaseHelper directly and read it
 * back after deleting.
 */
package com.bravato.apt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.PlayerActivity;
import com.bravato.apt.PlayerTesting;
import com.bravato.apt.R;
import com.bravato.apt.database.PlayerDatabaseHelper;
import com.bravato.apt.fragment.RecentLocalFragment;
import com.bravato.apt.model.RecentLocal;
import com.bravato.apt.testing.MediaStoreProvider;
import com.bravato.apt.testing.Screens;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The phone home: its tabs, the grid/list switch, folders, recents, the manual and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMobileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MediaStoreProvider media = MediaStoreProvider.install();
    private MainActivityMobile home;

    private MainActivityMobile start() {
        // Access is granted before every build, so sections that read media load instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        home = Robolectric.buildActivity(MainActivityMobile.class).setup().get();
        return home;
    }

    private View section(String tab) {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selects the tab whose text matches. The single waitFor pass then idles the main
            // looper once, letting the fragment switch commit before the lookup by tag.
            if (tab.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        Screens.waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentByTag(tab).requireView();
    }

    private static int columns(View section, int listId) {
        // The span count tells the mode apart: 1 for list, 3 for grid.
        return ((GridLayoutManager) ((RecyclerView) section.findViewById(listId)).getLayoutManager()).getSpanCount();
    }

    @Test
    public void gridOrListIsSwitchedForVideosAndRecentsAndKeptAcrossStarts() {
        start();
        assertEquals(1, columns(section("Videos"), R.id.recyclerView));
        home.findViewById(R.id.imgViewMode).performClick();
        // One toggle changes both Videos and Recent to 3 columns. The second start shows that the
        // choice survives a new activity, and a further toggle returns Recent to 1.
        assertEquals(3, columns(section("Videos"), R.id.recyclerView));
        assertEquals(3, columns(section("Recent"), R.id.recyclerView));

        start();
        assertEquals(3, columns(section("Videos"), R.id.recyclerView));
        home.findViewById(R.id.imgViewMode).performClick();
        assertEquals(1, columns(section("Recent"), R.id.recyclerView));
    }

    @Test
    public void foldersShowTheirVideoCountsOrTheEmptyState() throws Exception {
        start();
        View folders = section("Folders");
        // With no rows in the fake store, Folders must show its empty text.
        Screens.waitFor(() -> folders.findViewById(R.id.folderEmptyText).getVisibility() == View.VISIBLE);

        Screens.addVideo(media, new File(tmp.getRoot(), "Movies"), "a.mp4", 1);
        Screens.addVideo(media, new File(tmp.getRoot(), "Movies"), "b.mp4", 2);
        Screens.addVideo(media, new File(tmp.getRoot(), "Camera"), "c.mp4", 3);
        // Visiting Videos before reopening Folders gives Folders a fresh look at the three new
        // rows.
        section("Videos");
        RecyclerView list = section("Folders").findViewById(R.id.folderRecyclerView);
        // Folders appear by name, Camera before Movies. Movies, at position 1, holds a.mp4 and
        // b.mp4, which gives the text "2 videos".
        Screens.waitFor(() -> Screens.names(list).equals(Arrays.asList("Camera", "Movies")));
        assertEquals("2 videos", ((TextView) Screens.row(list, 1).findViewById(R.id.tvInfo)).getText().toString());
        assertEquals(View.GONE, folders.findViewById(R.id.folderEmptyText).getVisibility());
    }

    @Test
    public void recentsAreListedPlayedSelectedAndDeleted() {
        PlayerDatabaseHelper db = new PlayerDatabaseHelper(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"7", "8"}) {
            RecentLocal recent = new RecentLocal();
            recent.setId(id);
            recent.setName("movie" + id + ".mp4");
            recent.setPath("/videos/movie" + id + ".mp4");
            recent.setSize("4096");
            // Both recents are saved straight to the database before the activity exists, so the
            // Recent tab must load them on start.
            db.saveRecent(recent);
        }
        start();
        RecyclerView shown = section("Recent").findViewById(R.id.recyclerView);
        Screens.waitFor(() -> shown.getAdapter().getItemCount() == 2);
        // After the view is destroyed and rebuilt, the reloaded list must still hold both entries.
        RecyclerView list = Screens.recreateView(home, "Recent");
        assertEquals(2, list.getAdapter().getItemCount());

        Screens.row(list, 0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Screens.names(list).get(0), play.getStringExtra("name"));
        // A click plays the row: PlayerActivity starts with that row's name and source "local".
        assertEquals("local", play.getStringExtra("source"));

        View delete = home.findViewById(R.id.imgDelete);
        // A long click selects the row and shows the delete button. Delete removes only the
        // selected row from the list and the database, and hides the button again.
        Screens.row(list, 0).performLongClick();
        assertTrue(Screens.row(list, 0).isActivated());
        assertEquals(View.VISIBLE, delete.getVisibility());
        String kept = Screens.names(list).get(1);
        delete.performClick();
        assertEquals(Arrays.asList(kept), Screens.names(list));
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(1, db.getAllRecentLocals().size());
        assertEquals(kept, db.getAllRecentLocals().get(0).getName());
    }

    @Test
    public void aVideoJustPlayedShowsInTheOpenRecentTab() throws Exception {
        start();
        RecyclerView list = section("Recent").findViewById(R.id.recyclerView);
        PlayerTesting.newMediaRouter();
        // Plays a 30 s WAV and pauses it while Recent is open. The entry must appear in the open
        // tab without reopening it.
        PlayerTesting.play(PlayerTesting.wav(tmp.newFile("clip.wav"), 30)).pause();
        Screens.waitFor(() -> Screens.names(list).equals(Arrays.asList("clip.wav")));
    }

    @Test
    public void linkOpensTheManualAndSettingsOpenTheirScreen() {
        start();
        // The manual link opens a dialog, and the settings icon starts SettingActivity.
        section("Link").findViewById(R.id.tvManual).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.imgSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the phone home's Videos tab. start() grants READ_MEDIA_VIDEO, installs the
 * fake MediaStore, adds two videos with dates 200 and 100, launches MainActivityMobile and waits
 * until the RecyclerView shows both rows. Tests then tap or long-press rows, pick actions with
 * action(), and check the started intents, dialogs, toasts, files and rows that result.
 */
package com.bravato.apt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.PlayerActivity;
import com.bravato.apt.R;
import com.bravato.apt.testing.MediaStoreProvider;
import com.bravato.apt.testing.Screens;
import com.bravato.apt.ui.MainActivityMobile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone home's Videos tab: the device's videos, a tap plays, a long press opens the actions. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MediaStoreProvider media;
    private File clip;
    private MainActivityMobile home;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // The permission is granted before the activity starts, so the tab loads videos instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        media = MediaStoreProvider.install();
        clip = Screens.addVideo(media, tmp.getRoot(), "clip.mp4", 200);
        // Its date of 100 is below clip.mp4's 200, so it lists second (newest first).
        Screens.addVideo(media, tmp.getRoot(), "older.mkv", 100);
        home = Robolectric.buildActivity(MainActivityMobile.class).setup().get();
        list = home.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * A long press opens the actions dialog, and the click may open a further dialog; the latest
     * dialog is returned so rename and details can use it.
     */
    private Dialog action(int row, int actionId) {
        Screens.row(list, row).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheDevicesVideosAndATapPlaysOne() {
        assertEquals(Arrays.asList("clip.mp4", "older.mkv"), Screens.names(list));
        Screens.row(list, 0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
        assertEquals("clip.mp4", play.getStringExtra("name"));
        // clip.mp4 was inserted first, so its row id is 1; the shrinking-list test deletes id 1
        // for the same reason.
        assertEquals("1", play.getStringExtra("video_id"));
        assertEquals("2048", play.getStringExtra("size"));
        assertEquals("local", play.getStringExtra("source"));
    }

    @Test
    public void actionsPlayShareAndShowDetails() {
        action(1, R.id.vPlay);
        assertEquals("older.mkv", shadowOf(home).getNextStartedActivity().getStringExtra("name"));

        // Share starts a chooser; the real share intent sits inside it, and its stream Uri must
        // come from the app's FileProvider authority.
        action(0, R.id.vShare);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bravato.apt.fileprovider", stream.getAuthority());

        Dialog details = action(0, R.id.vInfomation);
        assertEquals("clip.mp4", ((TextView) details.findViewById(R.id.tvInfoName)).getText().toString());
        // 2048 bytes / 1024 gives "2 KB".
        assertEquals("2 KB", ((TextView) details.findViewById(R.id.tvInfoSize)).getText().toString());
        assertEquals("1280x720", ((TextView) details.findViewById(R.id.tvInfoResolution)).getText().toString());
    }

    private void rename(String name) {
        Dialog dialog = action(0, R.id.vChangeName);
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(name);
        dialog.findViewById(R.id.tvRename).performClick();
    }

    @Test
    public void aValidNameRenamesTheFileAndTheRow() {
        // Robolectric lets the app write every Uri, so no system request comes first.
        rename("holiday");
        // The extension is kept: "holiday" renames clip.mp4 to holiday.mp4, while the row shows
        // "holiday".
        File renamed = new File(tmp.getRoot(), "holiday.mp4");
        Screens.waitFor(() -> renamed.exists() && Screens.names(list).contains("holiday"));
        assertFalse(clip.exists());
    }

    @Test
    public void anEmptyInvalidOrTakenNameRenamesNothing() {
        // An empty name and a name containing a slash each produce their own toast.
        rename("");
        assertEquals("Please enter change title!", ShadowToast.getTextOfLatestToast());
        rename("a/b");
        assertEquals("Name is invalid, please choose a different name", ShadowToast.getTextOfLatestToast());
        rename("older.mkv"); // taken
        Screens.waitFor(() -> true);
        // After the taken-name attempt, the original file and the first row must be unchanged.
        assertTrue(clip.exists());
        assertEquals("clip.mp4", Screens.names(list).get(0));
    }

    @Test
    public void deleteRemovesTheRowAfterTheSystemConfirms() {
        // Delete first asks the system to confirm through startActivityForResult; the row stays
        // until RESULT_OK arrives.
        action(0, R.id.vDelete);
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(home).receiveResult(confirm, Activity.RESULT_OK, null);
        Screens.waitFor(() -> Screens.names(list).equals(Arrays.asList("older.mkv")));
    }

    @Test
    public void aDeleteConfirmedAfterTheListShrankRemovesNoOtherRow() {
        // Deletion of older.mkv at row 1 is started, then clip.mp4 (id 1) is removed from the
        // MediaStore and the reload broadcast is sent, so the list shrinks to one row. The late
        // confirmation must then neither throw nor remove the surviving row.
        action(1, R.id.vDelete);
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(home).getNextStartedActivityForResult().intent;
        media.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), null, null);
        home.sendBroadcast(new Intent("change_delete_video"));
        Screens.waitFor(() -> Screens.names(list).equals(Arrays.asList("older.mkv")));
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on the test thread while the result is delivered are collected here,
        // so the test can assert there were none.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        shadowOf(home).receiveResult(confirm, Activity.RESULT_OK, null);
        Screens.waitFor(() -> true);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertEquals(Arrays.asList("older.mkv"), Screens.names(list));
    }

    @Test
    public void aRecreatedViewListsEachVideoOnce() {
        // Recreating the Videos tab's view must not append the same videos a second time.
        assertEquals(Arrays.asList("clip.mp4", "older.mkv"), Screens.names(Screens.recreateView(home, "Videos")));
    }
}

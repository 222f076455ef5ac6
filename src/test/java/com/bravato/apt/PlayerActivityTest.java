/*
 * Drives PlayerActivity under Robolectric with generated WAV clips, local HTTP servers and a
 * SubtitleServer. It checks the shown times and titles, resume positions, playlist queues, Referer
 * headers, partner content providers, subtitle loading, styling and delay, track selection and
 * casting. Most tests start the activity through play(), which waits until the player is ready,
 * and then call pauseAt() so that the shown position depends only on the seek. Private state such
 * as subtitles, settingsPopup and trackSelector is read by reflection through field() and
 * fieldOrNull(). Tests that need the system downloader install its package first and can finish a
 * queued request with completeDownload().
 */
package com.bravato.apt;

import static com.bravato.apt.PlayerTesting.idleUntil;
import static com.bravato.apt.PlayerTesting.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bravato.apt.database.PlayerDatabaseHelper;
import com.bravato.apt.model.PlaylistItem;
import com.bravato.apt.network.NetworkClient;
import com.bravato.apt.recent_movie_provider.RecentAnimeProvider;
import com.bravato.apt.recent_movie_provider.RecentPlayerProvider;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import partner.DataPlayProvider;
import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;
import prefs.PreferenceHelper;
import server.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * One cue from 0.2 s to 9 s whose bold tags are expected to be dropped, leaving Hello there on
     * screen.
     */
    private static final String SRT = "1\n00:00:00,200 --> 00:00:09,000\nHello <b>there</b>\n";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void setUp() throws ReflectiveOperationException {
        // Calls PlayerTesting.newMediaRouter before every test, ahead of any activity creation.
        PlayerTesting.newMediaRouter();
    }

    /**
     * Builds the intent for a local file from its path, source local, the display name, the file
     * length as a decimal string, and the video id the activity saves progress under.
     */
    static Intent local(File file, String name, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("path", file.getPath()).putExtra("source", "local").putExtra("name", name)
                .putExtra("size", String.valueOf(file.length())).putExtra("video_id", id);
    }

    /**
     * Pauses and seeks, so the clock alone decides what shows (without decoders a silent WAV plays
     * through as fast as it is read).
     */
    static void pauseAt(PlayerActivity activity, long position) throws InterruptedException {
        activity.player.pause();
        activity.player.seekTo(position);
        // Waiting for a state of READY or above also accepts ENDED, so a seek to the very end
        // still ends the wait.
        idleUntil(() -> activity.player.getPlaybackState() >= Player.STATE_READY);
    }

    /** The system's download component, which the subtitle download checks for. */
    private void installDownloads() {
        // Only the package names are set, which is enough for a lookup by that name to find the
        // package.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.android.providers.downloads";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static PlayerActivity play(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the wait then polls until the player field is set
        // and reports READY or a later state.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idleUntil(() -> activity.player != null && activity.player.getPlaybackState() >= Player.STATE_READY);
        // The assert fails the test outright if the wait above ended without the player being
        // ready.
        assertTrue(activity.player.getPlaybackState() >= Player.STATE_READY);
        return activity;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException; setAccessible lets private fields be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Plays the system's DownloadManager: fetches the last request's URL to its destination. */
    private void completeDownload(PlayerActivity activity) throws Exception {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // Treats request ids as counting from 0, so the newest request's id is the count minus
        // one, for example 1 after two requests.
        long id = shadow.getRequestCount() - 1;
        DownloadManager.Request request = shadow.getRequest(id);
        File destination = new File(shadowOf(request).getDestination().getPath());
        // Fetches the URL for real and writes its bytes to the request's destination, then sends
        // the completion broadcast with that id, as the downloader would.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(destination.toPath(), in.readAllBytes());
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void localFilePlaysShowsItsTimesAndResumesWhereItWasLeft() throws Exception {
        // The video id 11 is the key that the saved position and the recent entry are later read
        // back under.
        Intent intent = local(wav(tmp.newFile("clip.wav"), 30), "Clip", "11");
        // Kept as a controller so the test can drive pause, stop and destroy later.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        idleUntil(() -> activity.player.getPlaybackState() >= Player.STATE_READY);
        // The player is expected to start with play-when-ready set.
        assertTrue(activity.player.getPlayWhenReady());
        pauseAt(activity, 2200);
        // 2200 ms is expected to show as 00:02, in whole seconds, and the 30 s clip as 00:30.
        idleUntil(() -> activity.positionView.getText().toString().equals("00:02"));
        assertEquals("00:02", activity.positionView.getText().toString());
        assertEquals("00:30", activity.durationView.getText().toString());
        assertEquals("Clip", activity.tvTitle.getText().toString());

        // Leaving the activity is expected to save the position; the database is polled because
        // the write may land after these calls return.
        controller.pause().stop().destroy();
        PlayerDatabaseHelper db = new PlayerDatabaseHelper(context);
        idleUntil(() -> db.getVideoPosition("11") == 2200);
        assertEquals(2200, db.getVideoPosition("11"));
        assertEquals("Clip", db.getRecentIfAvailable("11").getName());

        // A second start with the same intent is expected to resume at or past the saved 2200 ms.
        PlayerActivity again = play(intent);
        assertTrue(again.player.getCurrentPosition() >= 2200);
    }

    @Test
    public void playlistQueuesTheFollowingItemsAndSavesEachUnderItsOwnName() throws Exception {
        PlayerDatabaseHelper db = new PlayerDatabaseHelper(context);
        db.addPlayList("Trip");
        // Takes the first playlist's id, so Trip is assumed to be the only playlist in the
        // database.
        int playlistId = db.getAllPlaylists().get(0).getPlayListId();
        String[] names = {"One", "Two", "Three"};
        File first = null;
        for (int i = 0; i < 3; i++) {
            File file = wav(tmp.newFile(names[i] + ".wav"), 30);
            if (i == 0) first = file;
            // Item ids p0 to p2 carry the names One, Two and Three, so each saved entry can be
            // matched to its name.
            db.addPlaylistItem(new PlaylistItem(playlistId, "p" + i, names[i], file.getPath(), "1"));
        }
        // Starting the first item with playlist_id set is expected to queue all three items.
        PlayerActivity activity = play(local(first, "One", "p0").putExtra("playlist_id", playlistId));
        pauseAt(activity, 0);
        assertEquals(3, activity.player.getMediaItemCount());

        // Next and previous move the player between items 1 and 0, and the title is expected to
        // follow each move.
        activity.imgNext.performClick();
        idleUntil(() -> activity.player.getCurrentMediaItemIndex() == 1);
        assertEquals("Two", activity.tvTitle.getText().toString());
        activity.imgPrev.performClick();
        idleUntil(() -> activity.player.getCurrentMediaItemIndex() == 0);
        assertEquals("One", activity.tvTitle.getText().toString());

        // Both visited items are expected to have recent entries under their own ids and names; p1
        // is polled first because its entry may be written after the moves.
        idleUntil(() -> db.getRecentIfAvailable("p1") != null);
        assertEquals("Two", db.getRecentIfAvailable("p1").getName());
        assertEquals("One", db.getRecentIfAvailable("p0").getName());
    }

    @Test
    public void aPlaylistLinkKeepsItsWholeAddressWhenItsTurnComes() throws Exception {
        PlayerDatabaseHelper db = new PlayerDatabaseHelper(context);
        db.addPlayList("Web");
        int playlistId = db.getAllPlaylists().get(0).getPlayListId();
        File first = wav(tmp.newFile("local.wav"), 30);
        // The second item is an HTTP link rather than a file path.
        String link = "http://127.0.0.1:9/next.wav";
        db.addPlaylistItem(new PlaylistItem(playlistId, "w0", "Local", first.getPath(), "1"));
        db.addPlaylistItem(new PlaylistItem(playlistId, "w1", "Next", link, "1"));
        PlayerActivity activity = play(local(first, "Local", "w0").putExtra("playlist_id", playlistId));
        pauseAt(activity, 0);
        activity.imgNext.performClick();
        // Only the title change is waited for; the test then checks that the private path field
        // holds the link exactly as it was stored.
        idleUntil(() -> "Next".equals(activity.tvTitle.getText().toString()));
        assertEquals(link, field(activity, "path"));
    }

    @Test
    public void viewIntentPlaysAUrlWithTheGivenOrDerivedReferer() throws Exception {
        File video = wav(tmp.newFile("web.wav"), 2);
        List<String> referers = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/web.wav", exchange -> {
            // String.valueOf records a missing header as the text null, so every request adds an
            // entry.
            referers.add(String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            byte[] body = Files.readAllBytes(video.toPath());
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/web.wav";
            // With source link and a referer extra, the first request is expected to carry that
            // referer.
            play(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("source", "link").putExtra("referer", "https://site.example/"));
            assertEquals("https://site.example/", referers.get(0));

            referers.clear();
            play(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/", referers.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void partnerItemComesFromItsProviderAndProgressGoesToRecentPlayerProvider() throws Exception {
        // Installed first so that the subtitle download from the provider row can be queued.
        installDownloads();
        // Registers the provider under the authority matching this EXTRA_TEXT value and inserts
        // the row the activity is expected to read: name, season 2, episode 3, a start position of
        // 1500 ms and a subtitle link.
        DataPlayProvider nova = Robolectric.setupContentProvider(DataPlayProvider.class, "com.bionic.gemini.DataPlayProvider");
        ContentValues row = new ContentValues();
        row.put("movieID", "501");
        row.put("name", "Movie");
        row.put("type", 1);
        row.put("currentSeason", 2);
        row.put("currentEpisode", 3);
        row.put("currentDuration", 1500);
        row.put("subUrl", "http://127.0.0.1:9/movie.srt");
        nova.insert(Uri.parse("content://com.bionic.gemini.DataPlayProvider/content_play"), row);
        File video = wav(tmp.newFile("movie.wav"), 30);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(video)).putExtra(Intent.EXTRA_TEXT, "new_nova_content");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        idleUntil(() -> activity.player.getPlaybackState() >= Player.STATE_READY);

        // The title joins name, season and episode as Movie-2x3, and playback is expected to start
        // at or after the stored 1500 ms.
        assertEquals("Movie-2x3", activity.tvTitle.getText().toString());
        assertTrue(activity.player.getCurrentPosition() >= 1500);
        // The row's subUrl is expected to be the newest request queued with the system downloader.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("http://127.0.0.1:9/movie.srt",
                shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());

        // Without an IMDb id the subtitle button searches by the title.
        File folder = tmp.newFolder("subs");
        // The server's folder holds one SRT whose name carries the title, season and episode.
        Files.writeString(new File(folder, "Movie.S02E03.tt0000501.afr.srt").toPath(), SRT);
        // The server is given port 0, and the port it reports is stored as the server host, so the
        // activity's subtitle requests reach it.
        SubtitleServer server = new SubtitleServer(folder, 0);
        try {
            NetworkClient.Companion.setContext(context);
            PreferenceHelper.Companion.put(context, NetworkClient.SERVER_HOST_KEY, "http://127.0.0.1:" + server.port());
            activity.imgSubtitle.performClick();
            // Polls the private subtitles list until the search has filled it.
            idleUntil(() -> ((List<?>) fieldOrNull(activity, "subtitles")).size() > 0);
            assertTrue(((List<?>) fieldOrNull(activity, "subtitles")).size() > 0);
        } finally {
            server.stop();
        }

        // Pausing is expected to write one RecentPlayerProvider row for movie 501 whose
        // default_data is the EXTRA_TEXT value.
        controller.pause();
        idleUntil(() -> count(RecentPlayerProvider.CONTENT_URI, "movieID", "501") == 1);
        assertEquals(1, count(RecentPlayerProvider.CONTENT_URI, "default_data", "new_nova_content"));
    }

    @Test
    public void animeItemUpdatesRecentAnimeProvider() throws Exception {
        // Same flow for the other authority, whose row gives the name Anime, episode 4 and a 1000
        // ms position.
        DataPlayProvider anime = Robolectric.setupContentProvider(DataPlayProvider.class, "com.tea.anime.DataPlayProvider");
        ContentValues row = new ContentValues();
        row.put("anime_id", 9);
        row.put("anime_name", "Anime");
        row.put("anime_episode_current", 4);
        row.put("anime_current_position", 1000);
        anime.insert(Uri.parse("content://com.tea.anime.DataPlayProvider/content_play"), row);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav(tmp.newFile("ep.wav"), 30)))
                .putExtra(Intent.EXTRA_TEXT, "tea_anime_content");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        idleUntil(() -> activity.player.getPlaybackState() >= Player.STATE_READY);
        // The title is expected as the name, a spaced dash and the episode number.
        assertEquals("Anime - 4", activity.tvTitle.getText().toString());

        // Pausing is expected to leave exactly one RecentAnimeProvider row for anime 9.
        controller.pause();
        assertEquals(1, count(RecentAnimeProvider.CONTENT_URI, "anime_id", "9"));
        // A plain VIEW afterwards is a file of its own, not the anime.
        assertEquals("Unknown", play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav(tmp.newFile("other.wav"), 30)))).tvTitle.getText().toString());
    }

    private int count(Uri uri, String column, String value) {
        // Counts rows where the given column equals the value, which is passed as a selection
        // argument; try-with-resources closes the cursor.
        try (Cursor c = context.getContentResolver().query(uri, null, column + "=?", new String[]{value}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void subPathCaptionsShowAtTheirTimesInTheStoredStyleAndFollowTheDelay() throws Exception {
        // Style preferences for colour index 1, text alpha 0.5 and size index 4, which are checked
        // below as colour 0xFFFFFF00, alpha 0.5 and 12 sp.
        PreferenceHelper.Companion.put(context, "index_color_subtitle", 1);
        PreferenceHelper.Companion.put(context, "percent_alpha_text_sub", 0.5f);
        PreferenceHelper.Companion.put(context, "index_subtitle_size", 4);
        File sub = tmp.newFile("clip.srt");
        // A single cue from 0.2 s to 1.5 s.
        Files.writeString(sub.toPath(), "1\n00:00:00,200 --> 00:00:01,500\nHello <b>there</b>\n");
        PlayerActivity activity = play(local(wav(tmp.newFile("clip.wav"), 30), "Clip", "21").putExtra("sub_path", sub.getPath()));
        // 1000 ms falls inside the cue, so the caption is expected to show with its tags removed.
        pauseAt(activity, 1000);
        idleUntil(() -> activity.vSub.getVisibility() == View.VISIBLE);
        assertEquals("Hello there", activity.tvSubtitle.getText().toString());
        assertEquals(0xFFFFFF00, activity.tvSubtitle.getCurrentTextColor());
        assertEquals(0.5f, activity.tvSubtitle.getAlpha(), 0f);
        // Dividing the pixel size by scaledDensity converts it back to sp for the comparison.
        assertEquals(12f, activity.tvSubtitle.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // At 3000 ms the cue has ended, and the caption view is expected to be INVISIBLE rather
        // than GONE, which is kept for subtitles turned off.
        pauseAt(activity, 3000);
        idleUntil(() -> activity.vSub.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.vSub.getVisibility());

        // Delay +1 s twice from the settings popup: the caption now ends at 3.5 s.
        activity.imgSetting.performClick();
        // The popup and the delay dialog are private fields, reached by reflection once the clicks
        // have created them.
        View popup = ((android.widget.PopupWindow) field(activity, "settingsPopup")).getContentView();
        popup.findViewById(R.id.vDelaySubtitle).performClick();
        AlertDialog delay = (AlertDialog) field(activity, "delayDialog");
        delay.findViewById(R.id.imgAddSecond).performClick();
        delay.findViewById(R.id.imgAddSecond).performClick();
        assertEquals("2s", ((android.widget.TextView) delay.findViewById(R.id.tvTimeDelay)).getText().toString());
        // Shifted by 2 s, the cue runs from 2.2 s to 3.5 s, so the paused position of 3.0 s falls
        // inside it again.
        idleUntil(() -> activity.vSub.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.vSub.getVisibility());

        // Open from the subtitle menu reads a file by its extension, whatever its name holds.
        File glass = tmp.newFile("Harbour.Glass.srt");
        Files.writeString(glass.toPath(), "1\n00:00:00,000 --> 00:00:30,000\nFrom the harbour\n");
        activity.imgSubtitle.performClick();
        // Menu row 0 starts a file picker; the result hands back the new file's URI as if the user
        // had chosen it, and its cue covers 0 to 30 s.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(glass)));
        idleUntil(() -> activity.tvSubtitle.getText().toString().equals("From the harbour"));
        assertEquals("From the harbour", activity.tvSubtitle.getText().toString());

        // Turning subtitles off from the subtitle menu hides them.
        activity.imgSubtitle.performClick();
        // Row 3 of the same menu is expected to leave the caption view GONE rather than INVISIBLE.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        idleUntil(() -> activity.vSub.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.vSub.getVisibility());
    }

    @Test
    public void imdbSearchListsResultsAndThePickedOneIsDownloadedUnzippedAndShown() throws Exception {
        File folder = tmp.newFolder("subs");
        // Two SRT files share the id tt1254207 in different languages, so a search by that id has
        // results to list.
        Files.writeString(new File(folder, "Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt").toPath(), SRT);
        Files.writeString(new File(folder, "Big.Buck.Bunny.2008.WEB.tt1254207.fre.srt").toPath(), SRT);
        SubtitleServer server = new SubtitleServer(folder, 0);
        try {
            NetworkClient.Companion.setContext(context);
            PreferenceHelper.Companion.put(context, NetworkClient.SERVER_HOST_KEY, "http://127.0.0.1:" + server.port());
            installDownloads();
            PlayerActivity activity = play(local(wav(tmp.newFile("bunny.wav"), 30), "Bunny", "31"));
            pauseAt(activity, 1000);

            activity.imgSubtitle.performClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // Menu row 1 opens the search dialog; entering the id and pressing find starts the
            // search.
            shadowOf(menu.getListView()).performItemClick(1);
            AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) search.findViewById(R.id.edtSearch)).setText("tt1254207");
            search.findViewById(R.id.tvFind).performClick();
            // The wait ends once the subtitles list is filled and a new dialog holding the results
            // list has replaced the search dialog.
            idleUntil(() -> ((List<?>) fieldOrNull(activity, "subtitles")).size() > 0
                    && ShadowDialog.getLatestDialog() != search && ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage) != null);
            ListView results = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
            assertTrue(results.getAdapter().getCount() > 0);

            // Picking the first result queues a download, which completeDownload fetches and
            // announces; the caption at 1000 ms is then expected to show.
            shadowOf(results).performItemClick(0);
            completeDownload(activity);
            idleUntil(() -> activity.vSub.getVisibility() == View.VISIBLE);
            assertEquals("Hello there", activity.tvSubtitle.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPageResultIsResolvedBeforeItsDownloadAndOnlyTheLinkIsFetched() throws Exception {
        File folder = tmp.newFolder("pages");
        Files.writeString(new File(folder, "Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt").toPath(), SRT);
        SubtitleServer server = new SubtitleServer(folder, 0);
        try {
            NetworkClient.Companion.setContext(context);
            // An empty server host is stored, and the page result below carries its full address
            // itself.
            PreferenceHelper.Companion.put(context, NetworkClient.SERVER_HOST_KEY, "");
            installDownloads();
            PlayerActivity activity = play(local(wav(tmp.newFile("page.wav"), 30), "Page", "61"));
            String base = "http://127.0.0.1:" + server.port();
            com.bravato.apt.model.Subtitle page = new com.bravato.apt.model.Subtitle();
            // from is set to 2, which the test name calls a page result, with a URL under /page/
            // on the server.
            page.setFrom(2);
            page.setUrl(base + "/page/Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt");
            ((List<com.bravato.apt.model.Subtitle>) field(activity, "subtitles")).add(page);
            java.lang.reflect.Method list = PlayerActivity.class.getDeclaredMethod("showSubtitleList");
            list.setAccessible(true);
            // showSubtitleList is private, so it is invoked by reflection after the entry has been
            // added to the list.
            list.invoke(activity);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage)).performItemClick(0);

            ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
            idleUntil(() -> downloads.getRequestCount() > 0);
            // Exactly one request is expected, pointing at /api/downloadSub/, so the page link
            // itself is never queued.
            assertEquals(1, downloads.getRequestCount());
            assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().startsWith(base + "/api/downloadSub/"));
        } finally {
            server.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachSubtitleDownloadIsNamedAfterItsOwnLink() throws Exception {
        installDownloads();
        PlayerActivity activity = play(local(wav(tmp.newFile("names.wav"), 30), "Names", "71"));
        java.lang.reflect.Method list = PlayerActivity.class.getDeclaredMethod("showSubtitleList");
        list.setAccessible(true);
        // Each entry is inserted at index 0 and row 0 is picked, so request 0 is for a.vtt and
        // request 1 is for b.
        for (String url : new String[]{"http://127.0.0.1:9/a.vtt", "http://127.0.0.1:9/b"}) {
            com.bravato.apt.model.Subtitle subtitle = new com.bravato.apt.model.Subtitle();
            subtitle.setFrom(1);
            subtitle.setUrl(url);
            ((List<com.bravato.apt.model.Subtitle>) field(activity, "subtitles")).add(0, subtitle);
            list.invoke(activity);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage)).performItemClick(0);
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The destination name keeps the link's .vtt extension, and has no extension when the link
        // has none.
        assertEquals("download_sub_file_new.vtt", new File(shadowOf(downloads.getRequest(0)).getDestination().getPath()).getName());
        assertEquals("download_sub_file_new", new File(shadowOf(downloads.getRequest(1)).getDestination().getPath()).getName());
    }

    /**
     * Wraps field() and returns null instead of throwing on any reflection failure.
     */
    private static Object fieldOrNull(Object target, String name) {
        try {
            return field(target, name);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void trackDialogOpensFromTheSettingsPopupAndItsChoiceReachesThePlayer() throws Exception {
        PlayerActivity activity = play(local(wav(tmp.newFile("tracks.wav"), 30), "Tracks", "41"));
        // The settings popup opens through imgSettingx here; its select_tracks row shows
        // TrackSelectionDialog, and idling the looper lets the fragment be added.
        activity.findViewById(R.id.imgSettingx).performClick();
        View popup = ((android.widget.PopupWindow) field(activity, "settingsPopup")).getContentView();
        popup.findViewById(R.id.select_tracks).performClick();
        ShadowLooper.idleMainLooper();
        TrackSelectionDialog dialog = (TrackSelectionDialog) activity.getSupportFragmentManager().getFragments().get(0);
        View view = dialog.getDialog().findViewById(com.google.android.exoplayer2.ui.R.id.exo_track_selection_view);
        assertNotNull(view);
        // The first row of the audio page is "None": disabling the renderer.
        ((android.view.ViewGroup) view).getChildAt(0).performClick();
        // Confirming and then idling again applies the choice to the track selector.
        dialog.getDialog().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector selector =
                (com.google.android.exoplayer2.trackselection.DefaultTrackSelector) field(activity, "trackSelector");
        // Scans renderer indexes until the mapped track info reports the audio type, then checks
        // that this renderer is disabled in the selector's parameters.
        int audio = 0;
        while (selector.getCurrentMappedTrackInfo().getRendererType(audio) != com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO) audio++;
        assertTrue(selector.getParameters().getRendererDisabled(audio));
    }

    @Test
    public void castSendsTheVideoAndTheUploadedWebVttSubtitle() throws Exception {
        // The SubtitleServer gets an empty uploads folder, and its port is stored as the server
        // host that the subtitle upload goes to.
        SubtitleServer server = new SubtitleServer(tmp.newFolder("uploads"), 0);
        try {
            NetworkClient.Companion.setContext(context);
            PreferenceHelper.Companion.put(context, NetworkClient.SERVER_HOST_KEY, "http://127.0.0.1:" + server.port());
            File sub = tmp.newFile("cast.srt");
            Files.writeString(sub.toPath(), SRT);
            File video = wav(tmp.newFile("cast.wav"), 30);
            PlayerActivity activity = play(local(video, "Cast", "51").putExtra("sub_path", sub.getPath()));
            // The route button starts casting; played is read from the cast helper's player and
            // polled until the first item arrives.
            activity.mediaRouteButton.performClick();
            List<MediaData> played = ((Casty) field(activity, "casty")).getPlayer().getPlayed();
            idleUntil(() -> !played.isEmpty());
            // The cast item is expected to point at the local video path and at a .vtt subtitle
            // URL.
            assertEquals(video.getPath(), played.get(0).url);
            assertTrue(played.get(0).subtitleUrl.endsWith(".vtt"));
            // Fetching that URL is expected to return text starting with WEBVTT, so the SRT was
            // converted before the upload.
            try (InputStream in = new URL(played.get(0).subtitleUrl).openStream()) {
                assertTrue(new String(in.readAllBytes()).startsWith("WEBVTT"));
            }
        } finally {
            server.stop();
        }
    }
}

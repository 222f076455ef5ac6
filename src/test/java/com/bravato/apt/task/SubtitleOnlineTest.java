/*
 * Runs the online subtitle tasks against a local SubtitleServer that serves a temporary folder of
 * SRT files: search (GetSubTask), link fetching, download and unzip, upload, and SRT-to-WebVTT
 * conversion. Before each test the server starts and the NetworkClient host preference is pointed
 * at it. After each test the server stops. Task callbacks arrive through the main looper, so every
 * wait goes through waitFor, which idles that looper between checks. Searches use Collector, whose
 * done flag is set only by onError; a search counts as finished when onError fires, even after
 * results have been delivered.
 */
package com.bravato.apt.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bravato.apt.model.MovieInfo;
import com.bravato.apt.model.Subtitle;
import com.bravato.apt.network.NetworkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import callback.FileReadyCallback;
import callback.SubtitleSearchCallback;
import callback.UploadCallback;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.RequestBody;
import prefs.PreferenceHelper;
import server.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleOnlineTest {
    /**
     * Each file's body is this one cue followed by its own file name, so the unzip test can tell
     * exactly which file came back.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:04,000\nHello\n";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private SubtitleServer server;

    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder("subs");
        // The names hold title, release, IMDb id and language code. Two languages of one movie and
        // two episodes of one show let the search tests check that only English and only the
        // requested episode are kept.
        for (String name : new String[]{"Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt", "Big.Buck.Bunny.2008.WEB.tt1254207.fre.srt",
                "Riverdale.S01E02.WEB.tt5420376.eng.srt", "Riverdale.S01E03.WEB.tt5420376.eng.srt"}) {
            write(new File(folder, name), SRT + name);
        }
        // The port the host URL uses is read back from server.port(), not from the argument passed
        // here.
        server = new SubtitleServer(folder, 0);
        // What NetworkClientInitializer does at start-up (Robolectric starts no provider by itself).
        NetworkClient.Companion.setContext(context);
        PreferenceHelper.Companion.put(context, NetworkClient.SERVER_HOST_KEY, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper until the value is there (callbacks come through it). */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Gives up after 10 s with an AssertionError. Any non-null value ends the wait, so
        // suppliers must return null until they are ready.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    private static class Collector implements SubtitleSearchCallback {
        final List<String> found = new ArrayList<>();
        final List<Subtitle> subtitles = new ArrayList<>();
        /**
         * Null until onError sets it, so waitFor(() -> done) blocks until the search reports its
         * end.
         */
        volatile Boolean done;

        @Override
        public void onResult(@NonNull ArrayList<Subtitle> results) {
            // Each result becomes "from name", for example "3 Riverdale.S01E02.WEB", which is the
            // form the tests compare.
            subtitles.addAll(results);
            for (Subtitle s : results) found.add(s.getFrom() + " " + s.getName());
        }

        @Override
        public void onError() {
            done = true;
        }
    }

    /** Runs a search in English to its end. */
    private static Collector search(String imdbId, String title, int season, int episode) throws Exception {
        MovieInfo info = new MovieInfo();
        info.setImdbId(imdbId);
        info.setTitle(title);
        // Type 1 means episode search when an episode is given, otherwise 0 for a movie. The
        // "bunny" search passes 0, 0 and is a movie search.
        info.setMType(episode > 0 ? 1 : 0);
        info.setSeason(season);
        info.setEpisode(episode);
        info.setLanguageId("eng");
        info.setCountryName("English");
        Collector collector = new Collector();
        new GetSubTask(info, collector).execute();
        waitFor(() -> collector.done);
        return collector;
    }

    @Test
    public void searchByImdbIdFindsTheMovieOnBothSourcesInTheLanguage() throws Exception {
        // Source 1 reports the full file name and source 3 the release name without IMDb id and
        // language. The French file is absent.
        assertEquals(List.of("1 Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt", "3 Big.Buck.Bunny.2008.BluRay"),
                search("tt1254207", "", 0, 0).found);
    }

    @Test
    public void searchByNameFindsTheMovie() throws Exception {
        assertEquals(List.of("1 Big.Buck.Bunny.2008.BluRay.tt1254207.eng.srt", "3 Big.Buck.Bunny.2008.BluRay"),
                search("", "bunny", 0, 0).found);
    }

    @Test
    public void episodeSearchKeepsOnlyThatEpisode() throws Exception {
        assertEquals(List.of("1 Riverdale.S01E02.WEB.tt5420376.eng.srt", "3 Riverdale.S01E02.WEB"),
                search("", "Riverdale", 1, 2).found);
    }

    @Test
    public void emptyQueryAndNoHitEndWithoutResults() throws Exception {
        // The empty query and the unmatched title must both still reach onError with nothing
        // found.
        assertEquals(List.of(), search("", "", 0, 0).found);
        assertEquals(List.of(), search("", "Nothing Here", 0, 0).found);
    }

    @Test
    public void subSourceSubtitleTurnsIntoItsDownloadLink() throws Exception {
        // Takes the first source-3 hit for Riverdale S01E03.
        Subtitle sub = search("", "Riverdale", 1, 3).subtitles.stream().filter(s -> s.getFrom() == 3).findFirst().get();
        AtomicReference<String> link = new AtomicReference<>();
        new SubtitleLinkFetcher().fetchLink(link::set, sub);
        // The link is urlDownloadSubSource plus a token. The token alone is then fetched from the
        // local server's downloadSub path, and the body must start with "PK", the ZIP signature.
        String token = waitFor(link::get).replace(SubtitleLinkFetcher.urlDownloadSubSource, "");
        assertTrue(link.get().startsWith(SubtitleLinkFetcher.urlDownloadSubSource));
        assertTrue(read("http://127.0.0.1:" + server.port() + "/api/downloadSub/" + token).startsWith("PK"));

        // With url "0" the fetcher must call back with an empty string. The reference is cleared
        // first so waitFor sees only the new answer.
        sub.setUrl("0");
        link.set(null);
        new SubtitleLinkFetcher().fetchLink(link::set, sub);
        assertEquals("", waitFor(link::get));
    }

    @Test
    public void subSourceAnswerWithoutFoundAndFailedRequestEndTheSearch() throws Exception {
        // Each URL is requested directly through RequestSubSourceCoroutine. Either outcome must
        // end the search by reaching the collector's onError.
        for (String url : new String[]{GetSubTask.URL_MOVIE_SUBSOURCE, "https://api.subsource.net/api/none"}) {
            Collector collector = new Collector();
            GetSubTask task = new GetSubTask(new MovieInfo(), collector);
            RequestSubSourceCoroutine request = new RequestSubSourceCoroutine(url,
                    RequestBody.create("{\"movieName\":\"riverdale\"}", null), task);
            new Thread(() -> {
                try {
                    // request.run is a suspend function, so it is driven by runBlocking on a
                    // separate thread. The test thread stays free to idle the main looper in
                    // waitFor.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> request.run(c));
                } catch (InterruptedException ignored) {
                }
            }).start();
            waitFor(() -> collector.done);
        }
    }

    @Test
    public void unzipExtractsTheDownloadedSubtitle() throws Exception {
        // Downloads the first result's URL as-is into a file, which UnzipFileTask then extracts.
        String link = search("tt5420376", "", 1, 3).subtitles.get(0).getUrl();
        File zip = new File(tmp.getRoot(), "download");
        try (InputStream in = new URL(link).openStream()) {
            Files.copy(in, zip.toPath());
        }
        AtomicReference<File> unzipped = new AtomicReference<>();
        new UnzipFileTask(context, unzipped::set).callUnzipFile(zip.getPath(), tmp.newFolder("out").getPath());
        // The extracted subtitle is always named mtsubdata.srt, and its content is the E03 file's,
        // byte for byte.
        assertEquals("mtsubdata.srt", waitFor(unzipped::get).getName());
        assertEquals(SRT + "Riverdale.S01E03.WEB.tt5420376.eng.srt", new String(Files.readAllBytes(unzipped.get().toPath())));
    }

    private static String upload(File file) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        UploadSubTask task = new UploadSubTask();
        task.setCallback(new UploadCallback() {
            @Override
            public void onError() {
                // Records where the error callback ran, so a result of "error" also proves
                // delivery on the main looper.
                outcome.set(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
            }

            @Override
            public void onUploaded(@NonNull String url) {
                outcome.set(url);
            }
        });
        task.uploadSub(file);
        return waitFor(outcome::get);
    }

    @Test
    public void uploadReportsTheStoredFilesUrlAndARefusalOrNoServerAsError() throws Exception {
        // A successful upload returns a URL that serves the uploaded bytes back. An empty file, or
        // a stopped server, must end in onError on the main thread.
        assertEquals("WEBVTT\n", read(upload(write(new File(tmp.getRoot(), "cast.vtt"), "WEBVTT\n"))));
        assertEquals("error", upload(write(new File(tmp.getRoot(), "empty.vtt"), "")));
        server.stop();
        assertEquals("error", upload(write(new File(tmp.getRoot(), "offline.vtt"), "WEBVTT\n")));
    }

    @Test
    public void castSubtitleTaskWritesWebVtt() throws Exception {
        File source = write(new File(tmp.getRoot(), "movie.srt"), "1\n00:00:01,000 --> 01:00:04,020\nHello\nWorld\n");
        AtomicReference<File> vtt = new AtomicReference<>();
        CastSubtitleTask task = new CastSubtitleTask(context);
        task.setCallback((FileReadyCallback) vtt::set);
        task.prepare(source);
        // Commas in timestamps become dots, the WEBVTT header and a blank line come first, and
        // each cue ends with a blank line.
        assertEquals("WEBVTT\n\n00:00:01.000 --> 01:00:04.020\nHello\nWorld\n\n",
                new String(Files.readAllBytes(waitFor(vtt::get).toPath()), StandardCharsets.UTF_8));
    }
}

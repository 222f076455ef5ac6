/*
 * Robolectric tests of the AppUtils helpers, reached through the Kotlin Companion and through the
 * static isZipFile. They cover time, size and date formatting, domain, file-name and episode
 * parsing, the language table, zip detection and loadVideos. loadVideos reads rows from the test
 * MediaStoreProvider and drops any row whose file is missing, so that test writes real files in a
 * temporary folder.
 */
package com.bravato.apt.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.bravato.apt.model.Video;
import com.bravato.apt.testing.MediaStoreProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsTimesSizesAndDates() {
        // formatTime takes milliseconds and always prints a sign. 65_000 ms gives "+01:05", and an
        // hour field appears only past one hour: 3_723_000 ms is 1 h 2 min 3 s, giving "+1:02:03".
        assertEquals("+00:00", AppUtils.Companion.formatTime(0));
        assertEquals("+01:05", AppUtils.Companion.formatTime(65_000));
        assertEquals("-00:10", AppUtils.Companion.formatTime(-10_000));
        assertEquals("+1:02:03", AppUtils.Companion.formatTime(3_723_000));
        // Sizes step by 1024. 1536 / 1024 gives "1.5 KB", and 2·1024³ bytes gives "2 GB", with no
        // decimal when the value is whole.
        assertEquals("512 B", AppUtils.Companion.formatSize(512));
        assertEquals("1.5 KB", AppUtils.Companion.formatSize(1536));
        assertEquals("2 GB", AppUtils.Companion.formatSize(2L * 1024 * 1024 * 1024));
        // formatDate depends on the default time zone, so the zone is pinned to UTC and restored
        // in finally so later tests keep theirs.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("01/02/2024 03:04", AppUtils.Companion.formatDate(1706756640L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void namesDomainsAndEpisodes() {
        // getDomain keeps the scheme, host and port and drops the path and query; a plain file
        // path yields an empty string.
        assertEquals("https://cdn.example.com:8443", AppUtils.Companion.getDomain("https://cdn.example.com:8443/a/b.m3u8?x=1"));
        assertEquals("", AppUtils.Companion.getDomain("/sdcard/movie.mp4"));
        // Spaces and parentheses pass, while empty, blank, slash-containing and question-mark
        // names fail.
        assertTrue(AppUtils.Companion.isValidFileName("My clip (2).mp4"));
        assertFalse(AppUtils.Companion.isValidFileName(""));
        assertFalse(AppUtils.Companion.isValidFileName("   "));
        assertFalse(AppUtils.Companion.isValidFileName("a/b"));
        assertFalse(AppUtils.Companion.isValidFileName("what?"));
        // Both the S01E05 and the 1x05 forms match episode 5. E15 and E50 must not match, so the 5
        // has to be the whole episode number, not a digit inside a longer one.
        assertTrue(AppUtils.Companion.isEpisodeMatch("Show.S01E05.720p", 5));
        assertTrue(AppUtils.Companion.isEpisodeMatch("Show 1x05 WEB", 5));
        assertFalse(AppUtils.Companion.isEpisodeMatch("Show.S01E15.720p", 5));
        assertFalse(AppUtils.Companion.isEpisodeMatch("Show.S01E50.720p", 5));
        // Relies on the order of the language list: entry 23 is English with the three-letter code
        // "eng".
        assertEquals("English", AppUtils.Companion.getLanguages(context).get(23).getCountry());
        assertEquals("eng", AppUtils.Companion.getLanguages(context).get(23).getLang_code_3());
    }

    @Test
    public void tellsZipFilesByTheirHeader() throws Exception {
        // Zip detection goes by content, not name. sub.bin starting with 'P','K',3,4 counts as
        // zip, sub.zip holding SRT text does not, and a missing file gives false rather than an
        // exception.
        File zip = tmp.newFile("sub.bin");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4, 0, 0});
        File srt = tmp.newFile("sub.zip");
        Files.writeString(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHi\n");
        assertTrue(AppUtils.isZipFile(zip));
        assertFalse(AppUtils.isZipFile(srt));
        assertFalse(AppUtils.isZipFile(new File(tmp.getRoot(), "none")));
    }

    @Test
    public void loadVideosListsMediaStoreRowsWhoseFilesExist() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        File movie = tmp.newFile("movie.mp4");
        Files.write(movie.toPath(), new byte[2048]);
        // A subtitle with the video's base name in the same folder is expected to become the
        // video's subPath.
        tmp.newFile("movie.srt");
        insert(media, movie.getPath(), 100);
        // This row's file is never created, so loadVideos must skip it and return one video.
        insert(media, new File(tmp.getRoot(), "gone.mp4").getPath(), 200);

        ArrayList<Video> videos = AppUtils.Companion.loadVideos(context);
        assertEquals(1, videos.size());
        Video video = videos.get(0);
        assertEquals("movie.mp4", video.getName());
        assertEquals(tmp.getRoot().getPath(), video.getParentPath());
        // The resolution comes from the WIDTH and HEIGHT columns, and the 65_000 ms duration
        // prints as "01:05", without the sign formatTime adds.
        assertEquals("1280x720", video.getResolution());
        assertEquals("01:05", video.getTime());
        assertEquals(new File(tmp.getRoot(), "movie.srt").getPath(), video.getSubPath());
    }

    /**
     * Inserts a MediaStore video row for path, with a fixed 65 s duration and a 1280x720 size;
     * date feeds DATE_ADDED.
     */
    private void insert(MediaStoreProvider media, String path, long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.DATE_ADDED, date);
        values.put(MediaStore.Video.Media.DURATION, 65_000);
        values.put(MediaStore.Video.Media.WIDTH, 1280);
        values.put(MediaStore.Video.Media.HEIGHT, 720);
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}

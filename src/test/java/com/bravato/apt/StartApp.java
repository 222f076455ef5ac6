/*
 * Starts the app under Robolectric from a plain main method and prints what its home screen shows.
 * main passes the command-line paths on in a system property, runs the nested Run class with
 * JUnitCore and exits with 0 or 1. Run adds each file as a MediaStore row, launches SplashActivity
 * with a launcher intent and builds whichever activity it started next. It then opens each home
 * section in turn and prints its visible texts. The home is either MainActivity with a drawer of
 * items, or another activity with tabs, and the section list and content container are picked to
 * match.
 */
package com.bravato.apt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.testing.MediaStoreProvider;
import com.bravato.apt.testing.Screens;
import com.bravato.apt.ui.MainActivity;
import com.bravato.apt.ui.SplashActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not a test): starts the app under Robolectric as the launcher would,
 * follows SplashActivity into the home screen and prints what each of its sections shows. The
 * arguments are video files to put on the device (three small sample files when none are given);
 * -Dstart.qualifiers picks the device (e.g. sw600dp, a tablet).
 */
public class StartApp {
    public static void main(String[] args) {
        // The paths are joined with the path separator; no arguments give an empty string, which
        // videos() treats as no files.
        System.setProperty("start.videos", String.join(File.pathSeparator, args));
        // The test runs under Run's Robolectric runner, so the app code runs inside Robolectric's
        // environment and not in main's plain JVM.
        Result result = JUnitCore.runClasses(Run.class);
        // Prints every failure's trace; any failure makes the exit code 1.
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            String qualifiers = System.getProperty("start.qualifiers", "");
            // Qualifiers are set before any activity is built, so every screen uses them.
            if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
            MediaStoreProvider media = MediaStoreProvider.install();
            for (File file : videos()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.SIZE, file.length());
                // DATE_ADDED is in seconds, while lastModified is in milliseconds.
                values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // The home activity is built from the exact intent the splash started. If the splash
            // started nothing, next is null and this throws.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Started " + splash.getClass().getSimpleName() + " -> " + home.getClass().getSimpleName());

            List<String> titles = new ArrayList<>();
            List<Runnable> openers = new ArrayList<>();
            if (home instanceof MainActivity) {
                // In MainActivity the sections are the children of item_main_tv's parent. Each
                // title is that item's texts, and a click opens it.
                ViewGroup drawer = (ViewGroup) home.findViewById(R.id.item_main_tv).getParent();
                for (int i = 0; i < drawer.getChildCount(); i++) {
                    View item = drawer.getChildAt(i);
                    titles.add(texts(item));
                    openers.add(item::performClick);
                }
            } else {
                TabLayout tabs = home.findViewById(R.id.tabLayout);
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    TabLayout.Tab tab = tabs.getTabAt(i);
                    titles.add(String.valueOf(tab.getText()));
                    openers.add(tab::select);
                }
            }
            System.out.println("Sections: " + String.join(", ", titles));
            // Each section is opened, given time to load, and then its content container is
            // described; an empty result prints "(nothing)".
            for (int i = 0; i < titles.size(); i++) {
                openers.get(i).run();
                settle();
                View shown = home.findViewById(home instanceof MainActivity ? R.id.contentContainer : R.id.homeContainer);
                List<String> lines = new ArrayList<>();
                describe(shown, lines);
                System.out.println("[" + titles.get(i) + "]");
                if (lines.isEmpty()) lines.add("(nothing)");
                for (String line : lines) System.out.println("  " + line);
            }
        }

        private static List<File> videos() throws Exception {
            List<File> files = new ArrayList<>();
            // Splitting an empty property gives one empty entry, which is skipped.
            for (String path : System.getProperty("start.videos", "").split(File.pathSeparator)) {
                if (!path.isEmpty()) files.add(new File(path));
            }
            if (files.isEmpty()) {
                // Without given files, three 4096-byte files of zeros are made under Movies and
                // Camera in a new temp directory.
                File dir = Files.createTempDirectory("apt-videos").toFile();
                for (String name : new String[]{"Movies/holiday.mp4", "Movies/concert.mkv", "Camera/clip.mp4"}) {
                    File file = new File(dir, name);
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), new byte[4096]);
                    files.add(file);
                }
            }
            return files;
        }

        /** Lets background loads finish (about half a second). */
        private static void settle() throws InterruptedException {
            // 50 steps of 10 ms looper time, each with a 10 ms real sleep, so background threads
            // also get real time.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        }

        /** The visible texts of a section; a list gives one line per row. */
        private static void describe(View view, List<String> lines) {
            // A hidden view is skipped along with everything inside it.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                // Rows are counted from the adapter, not from attached children, so rows that are
                // off screen are included too. Screens.row supplies row i.
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) lines.add("- " + texts(Screens.row(list, i)));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), lines);
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                lines.add(((TextView) view).getText().toString());
            }
        }

        /**
         * Puts a view's visible texts on one line, separated by " | ".
         */
        private static String texts(View view) {
            List<String> lines = new ArrayList<>();
            describe(view, lines);
            return String.join(" | ", lines);
        }
    }
}

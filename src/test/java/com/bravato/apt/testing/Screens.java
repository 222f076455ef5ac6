package com.bravato.apt.testing;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravato.apt.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the screen tests share: videos on the device, waiting for background loads, list rows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (10 ms a step) while background work finishes, until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Destroys and recreates the view of the section with that tag, which keeps its instance, and waits for its load. */
    public static RecyclerView recreateView(FragmentActivity home, String tag) {
        Fragment section = home.getSupportFragmentManager().findFragmentByTag(tag);
        home.getSupportFragmentManager().beginTransaction().detach(section).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(section).commitNow();
        View view = section.requireView();
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return view.findViewById(R.id.recyclerView);
    }

    /** The row at position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the list's rows show. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) names.add(((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    /** A 2 KB file at dir/name with its MediaStore row (65 s, 1280x720). */
    public static File addVideo(MediaStoreProvider media, File dir, String name, long dateAdded) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, 2048);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.Media.DURATION, 65_000);
        values.put(MediaStore.Video.Media.WIDTH, 1280);
        values.put(MediaStore.Video.Media.HEIGHT, 720);
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}

package com.bravato.apt;

import android.content.Intent;
import android.view.MotionEvent;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the player tests: a playable file, the clock, and a start as VideoFragment starts it. */
public final class PlayerTesting {
    private PlayerTesting() {}

    /** A silent 8 kHz mono 16-bit WAV file of the given length (format 1, PCM). */
    public static File wav(File file, int seconds) throws IOException {
        return wav(file, seconds, 1, 16);
    }

    /** A silent 8 kHz mono WAV of the given format tag and sample size. */
    static File wav(File file, int seconds, int format, int bits) throws IOException {
        int dataSize = 8000 * bits / 8 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) 1)
                .putInt(8000).putInt(8000 * bits / 8).putShort((short) (bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * androidx's media router is one static object per process; it outlives Robolectric's reset of
     * the framework router between tests, so each player test starts with a new one.
     */
    public static void newMediaRouter() throws ReflectiveOperationException {
        java.lang.reflect.Field global = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    /** Moves the clock in small steps, giving the player's own thread real time too. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /**
     * Starts the player on a local file with VideoFragment's extras and waits until it has loaded it.
     * A silent WAV plays through as fast as it is read, so "ended" may come before "ready" is seen.
     */
    public static ActivityController<PlayerActivity> play(File video) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("path", video.getPath()).putExtra("source", "local").putExtra("name", video.getName())
                .putExtra("size", String.valueOf(video.length())).putExtra("video_id", video.getName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        idleUntil(() -> activity.player != null && activity.player.getPlaybackState() >= Player.STATE_READY);
        return controller;
    }

    /** As {@link #play}, then the player is held paused at the given position, so it stays there. */
    static PlayerActivity pausedAt(File video, long positionMs) throws InterruptedException {
        PlayerActivity activity = play(video).get();
        activity.player.pause();
        activity.player.seekTo(positionMs);
        idleUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY);
        return activity;
    }

    /** A touch of the given action at (x, y), as a finger on the screen gives it. */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }
}

package com.bravato.apt;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media items an intent to PlayerActivity asks for, in the two shapes readIntent accepts. */
public final class IntentDownloads {

    private IntentDownloads() {}

    /** A "path" extra (with "video_id" and "name") from inside the app, else the intent's data. */
    public static List<MediaItem> createMediaItems(Intent intent) {
        List<MediaItem> items = new ArrayList<>();
        String path = intent.getStringExtra("path");
        Uri uri;
        if (!TextUtils.isEmpty(path)) {
            uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        } else if (intent.getData() != null) {
            uri = intent.getData();
        } else {
            return items;
        }
        MediaItem.Builder builder = new MediaItem.Builder().setUri(uri).setMimeType(intent.getType());
        String videoId = intent.getStringExtra("video_id");
        if (!TextUtils.isEmpty(videoId)) {
            builder.setMediaId(videoId);
        }
        String name = intent.getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            builder.setMediaMetadata(new MediaMetadata.Builder().setTitle(name).build());
        }
        items.add(builder.build());
        return items;
    }
}

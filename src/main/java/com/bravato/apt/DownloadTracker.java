package com.bravato.apt;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;

/** Finds the finished downloads of the app's download manager by the Uri they were made from. */
public class DownloadTracker {

    private final DownloadIndex downloadIndex;

    public DownloadTracker(DownloadManager downloadManager) {
        downloadIndex = downloadManager.getDownloadIndex();
    }

    /** The request of the completed download of uri, or null when it has none. */
    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        try (DownloadCursor cursor = downloadIndex.getDownloads(Download.STATE_COMPLETED)) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                if (download.request.uri.equals(uri)) {
                    return download.request;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

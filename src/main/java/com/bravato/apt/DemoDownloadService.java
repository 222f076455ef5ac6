/*
 * Runs downloads as an ExoPlayer foreground service. The constructor fixes the notification id,
 * update interval and channel. getDownloadManager takes the shared manager from DownloadUtil and
 * attaches a listener to it, getForegroundNotification turns the current download list into the
 * ongoing progress notification, and getScheduler supplies a platform job scheduler on newer API
 * levels. The listener posts a separate notification whenever a download completes or fails,
 * numbering them upward from just above the foreground id so they never replace the progress
 * notification.
 */
package com.bravato.apt;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

/** A service for downloading media. */
public class DemoDownloadService extends DownloadService {

  /**
   * Job id handed to PlatformScheduler, under which the system tracks this service's scheduled
   * job.
   */
  private static final int JOB_ID = 1;
  /**
   * Id of the ongoing progress notification; finished-download notifications start at this value
   * plus one.
   */
  private static final int FOREGROUND_NOTIFICATION_ID = 1;

  @Override
  protected DownloadManager getDownloadManager() {
    DownloadManager downloadManager = DownloadUtil.getDownloadManager(this);
    DownloadNotificationHelper notificationHelper = DownloadUtil.getNotificationHelper(this);
    // The attached listener starts at id 2 (1 + 1), so completed and failed notifications get ids
    // 2, 3, 4 and so on, none equal to the progress notification's 1.
    downloadManager.addListener(
        new DownloadNotificationListener(this,
                                         notificationHelper,
                                         FOREGROUND_NOTIFICATION_ID + 1));
    return downloadManager;
  }

  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
    // The two null arguments leave the notification without a content intent and without a
    // message; notMetRequirements is passed on so the helper can show downloads that are waiting
    // on unmet requirements.
    return DownloadUtil.getNotificationHelper(this)
        .buildProgressNotification(/* context= */ this, R.drawable.ic_download, null, null,
                                         downloads, notMetRequirements);
  }

  public DemoDownloadService() {
    // The final 0 is the channel description resource, which the library reads as no description.
    super(FOREGROUND_NOTIFICATION_ID,
        DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
        DownloadUtil.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
        R.string.exo_download_notification_channel_name,
        0
    );
  }

  @Override
  protected Scheduler getScheduler() {
    // PlatformScheduler is built only when Util.SDK_INT is at least 21; otherwise null is returned and
    // the service gets no scheduler.
    return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
  }

  private static final class DownloadNotificationListener implements DownloadManager.Listener {

    private final Context context;
    private final DownloadNotificationHelper notificationHelper;

    /**
     * Grows by one per posted notification and is never reset, so each finished download keeps its
     * own notification rather than overwriting the last one.
     */
    private int nextNotificationId;

    public DownloadNotificationListener(
        Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
      // The application context is kept so that posting notifications does not depend on the
      // service instance that created the listener.
      this.context = context.getApplicationContext();
      this.notificationHelper = notificationHelper;
      nextNotificationId = firstNotificationId;
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
      // The remaining callbacks only hand off to the interface's defaults.
      DownloadManager.Listener.super.onDownloadRemoved(downloadManager, download);
    }

    @Override
    public void onDownloadChanged(
        DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
      Notification notification;
      // Only the two terminal states post anything; the notification text is the request's data
      // bytes decoded as UTF-8.
      if (download.state == Download.STATE_COMPLETED) {
        notification =
            notificationHelper.buildDownloadCompletedNotification(
                context,
                R.drawable.ic_download_done,
                null,
                Util.fromUtf8Bytes(download.request.data));
      } else if (download.state == Download.STATE_FAILED) {
        notification =
            notificationHelper.buildDownloadFailedNotification(
                context,
                R.drawable.ic_download_done,
                null,
                Util.fromUtf8Bytes(download.request.data));
      } else {
        // Queued, downloading, stopped and other states return here without consuming an id.
        return;
      }
      // Post-increment: the first completion posts with id 2 and leaves nextNotificationId at 3
      // for the next one.
      NotificationUtil.setNotification(context, nextNotificationId++, notification);
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
      DownloadManager.Listener.super.onIdle(downloadManager);
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
      DownloadManager.Listener.super.onInitialized(downloadManager);
    }

    @Override
    public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
      DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, notMetRequirements);
    }

    @Override
    public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
      DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements);
    }

    @Override
    public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
      DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, downloadsPaused);
    }
  }
}

package com.bravato.apt;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.w_2;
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
   * Job id for PlatformScheduler; it must differ from any other JobScheduler job id used by the
   * app.
   */
  private static final int JOB_ID = 1;
  private static final int FOREGROUND_NOTIFICATION_ID = 1;

  @Override
  protected DownloadManager q() {
    DownloadManager downloadManager = DownloadUtil.getDownloadManager(this);
    DownloadNotificationHelper notificationHelper = DownloadUtil.getNotificationHelper(this);
    // Completion notifications start at id 2, one past the foreground notification, so they never
    // replace it.
    downloadManager.e(
        new DownloadNotificationListener(this,
                                         notificationHelper,
                                         FOREGROUND_NOTIFICATION_ID + 1));
    return downloadManager;
  }

  @Override
  protected Notification r(List<Download> downloads, int notMetRequirements) {
    // The foreground notification is rebuilt from the current downloads and the requirements not
    // met.
    return DownloadUtil.getNotificationHelper(this)
        .f(/* context= */ this, R.drawable.ic_download, null, null,
                                         downloads, notMetRequirements);
  }

  public DemoDownloadService() {
    super(FOREGROUND_NOTIFICATION_ID,
        DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
        "download_channel",
        R.string.exo_download_notification_channel_name,
        0
    );
  }

  @Override
  protected Scheduler u() {
    // PlatformScheduler is built only when Util.a is at least 21; otherwise null is returned and
    // the service gets no scheduler.
    return Util.a >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
  }

  private static final class DownloadNotificationListener implements DownloadManager.Listener {

    private final Context context;
    private final DownloadNotificationHelper notificationHelper;

    private int nextNotificationId;

    public DownloadNotificationListener(
        Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
      // The application context is kept so the listener does not hold on to the service.
      this.context = context.getApplicationContext();
      this.notificationHelper = notificationHelper;
      nextNotificationId = firstNotificationId;
    }

    @Override
    public void c(DownloadManager downloadManager, Download download) {
      // The remaining callbacks only hand off to w_2.
      w_2.b(this, downloadManager, download);
    }

    @Override
    public void b(
        DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
      Notification notification;
      // Download state 3 is completed, 4 is failed.
      if (download.b == 3) {
        notification =
            notificationHelper.a(
                context,
                R.drawable.ic_download_done,
                null,
                Util.I(download.a.h));
      } else if (download.b == 4) {
        notification =
            notificationHelper.b(
                context,
                R.drawable.ic_download_done,
                null,
                Util.I(download.a.h));
      } else {
        // Any other state posts nothing and leaves the id counter unchanged.
        return;
      }
      // Each finished or failed download gets a fresh id, so earlier ones stay visible: the first
      // uses 2, the next 3.
      NotificationUtil.b(context, nextNotificationId++, notification);
    }

    @Override
    public void f(DownloadManager downloadManager) {
      w_2.d(this, downloadManager);
    }

    @Override
    public void g(DownloadManager downloadManager) {
      w_2.e(this, downloadManager);
    }

    @Override
    public void e(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
      w_2.f(this, downloadManager, requirements, notMetRequirements);
    }

    @Override
    public void a(DownloadManager downloadManager, boolean waitingForRequirements) {
      w_2.g(this, downloadManager, waitingForRequirements);
    }

    @Override
    public void d(DownloadManager downloadManager, boolean taskPauseed) {
      w_2.c(this, downloadManager, taskPauseed);
    }
  }
}

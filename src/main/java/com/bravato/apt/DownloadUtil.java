/*
 * Holds process-wide ExoPlayer pieces: the data-source and renderers factories are built anew on
 * each call, while the download manager, cache, database provider and notification helper are
 * created lazily once, under the class lock, and then reused. The cache and the manager share one
 * database provider, and getDownloadManager pulls in both the provider and the cache before it
 * builds the manager. setUseHardwareDecoding only affects renderers factories built after it is
 * called, because buildRenderersFactory copies the flag when it runs.
 */
package com.bravato.apt;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The player's data sources and renderers, and the one download manager, cache and notification
 * helper that DemoDownloadService works with.
 */
public final class DownloadUtil {

    /** Must match the channel DemoDownloadService creates. */
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    /**
     * Subfolder of the app's external files directory, or of its internal one, that holds
     * downloaded media.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * Starts with the hardware-first decoder order.
     */
    private static boolean useHardwareDecoding = true;
    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadNotificationHelper notificationHelper;

    private DownloadUtil() {}

    /** Read by the next buildRenderersFactory: off puts software decoders first. */
    public static void setUseHardwareDecoding(boolean useHardware) {
        useHardwareDecoding = useHardware;
    }

    /**
     * http(s) requests carry the Referer when one is given; files, content and asset Uris are read
     * directly.
     */
    public static DataSource.Factory getDataSourceFactory(Context context, String referer) {
        // Cross-protocol redirects let an http address forward to https or the other way round;
        // without this flag such redirects are not followed.
        DefaultHttpDataSource.Factory httpFactory =
                new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        // A null or empty referer leaves the default request headers untouched.
        if (!TextUtils.isEmpty(referer)) {
            httpFactory.setDefaultRequestProperties(Collections.singletonMap("Referer", referer));
        }
        return new DefaultDataSource.Factory(context.getApplicationContext(), httpFactory);
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // Copied so that a later setUseHardwareDecoding cannot change a selector that was already
        // built.
        final boolean hardware = useHardwareDecoding;
        MediaCodecSelector selector = (mimeType, requiresSecureDecoder, requiresTunnelingDecoder) -> {
            List<MediaCodecInfo> decoders = MediaCodecSelector.DEFAULT.getDecoderInfos(
                    mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
            if (hardware) {
                return decoders;
            }
            // Software decoders first; a hardware one is only tried when no software one can start.
            List<MediaCodecInfo> ordered = new ArrayList<>();
            // Two passes keep each group's own order; for example [hw A, sw B, hw C, sw D] becomes
            // [sw B, sw D, hw A, hw C].
            for (MediaCodecInfo info : decoders) {
                if (!info.hardwareAccelerated) {
                    ordered.add(info);
                }
            }
            for (MediaCodecInfo info : decoders) {
                if (info.hardwareAccelerated) {
                    ordered.add(info);
                }
            }
            return ordered;
        };
        // PREFER tries extension renderers before the platform ones, and ON tries them after;
        // decoder fallback lets a decoder that fails to start give way to the next one in the
        // selector's list.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setMediaCodecSelector(selector)
                .setEnableDecoderFallback(true);
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            Context app = context.getApplicationContext();
            // Built from the application context, so no activity is held. A fixed pool of two
            // threads runs the download work, and the cache and the manager share one database
            // provider.
            downloadManager = new DownloadManager(app, getDatabaseProvider(app), getDownloadCache(app),
                    new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2));
        }
        return downloadManager;
    }

    public static synchronized DownloadNotificationHelper getNotificationHelper(Context context) {
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(
                    context.getApplicationContext(), DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return notificationHelper;
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            // Reached only with the application context passed down from getDownloadManager, so
            // the provider holds no activity.
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }

    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            // getExternalFilesDir returns null when external storage is unavailable; the internal
            // files directory then holds the cache.
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            // NoOpCacheEvictor never removes entries, so downloads stay until they are deleted.
            // SimpleCache allows only one instance per folder, and the null check keeps it to one.
            downloadCache = new SimpleCache(new File(root, DOWNLOAD_CONTENT_DIRECTORY),
                    new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }
}

package com.bravato.apt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Rational;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.WindowCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.bravato.apt.commons.AppUtils;
import com.bravato.apt.database.PlayerDatabaseHelper;
import com.bravato.apt.model.DataAnime;
import com.bravato.apt.model.DataPlayer;
import com.bravato.apt.model.Language;
import com.bravato.apt.model.MovieInfo;
import com.bravato.apt.model.PlaylistItem;
import com.bravato.apt.model.RecentLocal;
import com.bravato.apt.model.Subtitle;
import com.bravato.apt.subtitles.Caption;
import com.bravato.apt.subtitles.FormatASS;
import com.bravato.apt.subtitles.FormatSRT;
import com.bravato.apt.subtitles.FormatVTT;
import com.bravato.apt.subtitles.TimedTextFileFormat;
import com.bravato.apt.subtitles.TimedTextObject;
import com.bravato.apt.task.CastSubtitleTask;
import com.bravato.apt.task.GetSubTask;
import com.bravato.apt.task.RecentAnimeUpdater;
import com.bravato.apt.task.RecentLocalSaver;
import com.bravato.apt.task.RecentPlayerSaver;
import com.bravato.apt.task.SubtitleFileLoader;
import com.bravato.apt.task.SubtitleFileReader;
import com.bravato.apt.task.SubtitleLinkFetcher;
import com.bravato.apt.task.SubtitleUrlFetcher;
import com.bravato.apt.task.UnzipFileTask;
import com.bravato.apt.task.UploadSubTask;
import com.bravato.apt.widget.GridSpacingItemDecoration;
import com.bravato.apt.widget.VerticalProgressBar;
import com.bravato.apt.widget.YoutubeOverlay;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import adapter.ColorAdapter;
import adapter.LanguageAdapter;
import adapter.SubtitleAdapter;

import callback.ColorItemClickListener;
import callback.ColorSelectListener;
import callback.DoubleTapSeekListener;
import callback.FileReadyCallback;
import callback.LanguageSelectListener;
import callback.SubtitleLinkCallback;
import callback.SubtitleSearchCallback;
import callback.SubtitleStreamCallback;
import callback.UploadCallback;

import org.apache.commons.io.FilenameUtils;

import prefs.PreferenceHelper;

import app.provider.AnimeDataContract;
import app.provider.PlayDataContract;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**
 * The activity is its own gesture listener, so mGestureDetector, built in onCreate with this as
 * listener, delivers onScroll, the tap callbacks and the double-tap callbacks here. It is also the
 * FileChooserDialog callback, so a file picked in showFolderSelector arrives in onFileSelection.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
        StyledPlayerControlView.VisibilityListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, FileChooserDialog.FileCallback {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate when a saved state
     * exists, so track selection, auto-play and resume position survive a configuration change.
     */
    private static final String KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters";
    private static final String KEY_ITEM_INDEX = "item_index";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    /**
     * Static, so the value outlives this activity instance. readIntent starts each intent from
     * "local", so an intent without a source is local.
     */
    private static String sourceType = "local";
    /**
     * Static for the same reason as sourceType, and reset to empty by readIntent. When it is still
     * empty after readIntent and the path is http, it is rebuilt from the path's domain plus "/".
     */
    private static String referer = "";
    /**
     * Bounds in milliseconds for the position refresh delay in updatePosition; the speed-scaled
     * delay is clamped into 200..1000 ms, and 1000 ms is also the paused polling interval.
     */
    private static final int MAX_UPDATE_INTERVAL_MS = 1000;
    private static final int MIN_UPDATE_INTERVAL_MS = 200;
    /**
     * MIME types given to the cast receiver by buildCastMediaInfo for URLs ending in .mpd and
     * .m3u8.
     */
    public static final String MIME_DASH = "application/dash+xml";
    public static final String MIME_HLS = "application/x-mpegURL";

    /**
     * Views bound by ButterKnife in setupLayout; they stay null until that call, so onCreate binds
     * the layout before touching any of them.
     */
    @BindView(R.id.bannerContainer)
    LinearLayout bannerContainer;
    @BindView(R.id.bottomBar)
    View bottomBar;
    @BindView(R.id.center_control)
    View centerControls;
    @BindView(R.id.tvDuration)
    TextView durationView;
    @BindView(R.id.imgBackx)
    ImageButton imgBack;
    @BindView(R.id.imgFullScreen)
    ImageButton imgFullScreen;
    @BindView(R.id.imgHW)
    ImageButton imgHw;
    @BindView(R.id.imgLabelAction)
    ImageView imgLabelSwipe;
    @BindView(R.id.imgLock)
    ImageButton imgLock;
    @BindView(R.id.imgLocked)
    ImageButton imgLocked;
    @BindView(R.id.imgNext)
    ImageButton imgNext;
    @BindView(R.id.imgPip)
    ImageButton imgPip;
    @BindView(R.id.imgPlayPause)
    ImageButton imgPlay;
    @BindView(R.id.imgPrev)
    ImageButton imgPrev;
    @BindView(R.id.imgRotation)
    ImageButton imgRotate;
    @BindView(R.id.imgSettingx)
    ImageButton imgSetting;
    @BindView(R.id.imgSpeed)
    ImageButton imgSpeed;
    @BindView(R.id.imgSubtitle)
    ImageButton imgSubtitle;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.label_action_swipe)
    @SuppressLint("NonConstantResourceId")
    TextView mLabelActionSwipe;
    @BindView(R.id.media_route_button)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.my_player_view)
    StyledPlayerView playerView;
    @BindView(R.id.tvPosition)
    TextView positionView;
    @BindView(R.id.pr_volume_brightness)
    VerticalProgressBar prAction;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.timebar)
    DefaultTimeBar timeBar;
    @BindView(R.id.exo_top_bar)
    View topBar;
    @BindView(R.id.touchView)
    View touchView;
    @BindView(R.id.tvSub)
    TextView tvSubtitle;
    @BindView(R.id.time_seek)
    TextView tvTimeSeek;
    @BindView(R.id.time_seek_to)
    TextView tvTimeSeekTo;
    @BindView(R.id.tvTitlex)
    TextView tvTitle;
    @BindView(R.id.tvToast)
    TextView tvToast;
    @BindView(R.id.ytOverlay)
    YoutubeOverlay youtubeOverlay;
    @BindView(R.id.vLabelAction)
    View vLabelAction;
    @BindView(R.id.vSub)
    View vSub;
    @BindView(R.id.vTimeBar)
    View vTimebar;

    /**
     * Null between releasePlayer and the next initializePlayer; most handlers check for null
     * before use because gestures, keys and callbacks can arrive while no player exists.
     */
    @Nullable
    protected ExoPlayer player;
    /**
     * Popups and dialogs are kept in fields so dismissAllDialogs can close them in onStop and when
     * entering picture-in-picture.
     */
    private PopupWindow settingsPopup;
    private PopupWindow subtitleSettingsPopup;
    private PopupWindow loopPopup;
    private AlertDialog overlayDialog;
    private AlertDialog delayDialog;
    private ProgressDialog progressDialog;
    /**
     * Media location from the "path" extra or the intent's data Uri; onMediaItemTransition
     * replaces it with the new item's file path or Uri string, and castMedia and saveProgress read
     * it.
     */
    private String path;
    private SubtitleFileLoader subtitleFileTask;
    /**
     * True while the user drags the time bar, set and cleared by the scrub listener in
     * setupTimeBar.
     */
    private boolean scrubbing;
    private AlertDialog languageDialog;
    private pl.droidsonroids.casty.Casty casty;
    private AlertDialog speedDialog;
    private VolumeChangeReceiver volumeReceiver;
    private UploadSubTask uploadSubTask;
    @NonNull
    private AudioManager audioManager;
    private CastSubtitleTask castSubtitleTask;
    @NonNull
    private WindowManager.LayoutParams windowParams;
    /**
     * Last content position seen by updatePosition, also refreshed in onPause; saveProgress stores
     * it for local files and buildCastMediaInfo starts the cast from it.
     */
    private long lastPositionMs;
    /**
     * Upper bound of the music stream volume, read once in initAudioAndBrightness and used by
     * adjustVolume for clamping and for the percentage shown.
     */
    private int maxVolume;
    private long lastBufferedPositionMs;
    /**
     * Music stream volume when the current swipe began; adjustVolume moves from this base, and
     * onScroll reads it again at the start of each new gesture.
     */
    private int currentVolume;
    /**
     * Search results shown by the subtitle list; searchSubtitles clears it and the search callback
     * appends to it, so the adapter keeps pointing at the same list instance.
     */
    private ArrayList<Subtitle> subtitles;
    /**
     * Slide distances for the control animations, computed in setupControlAnimations from the
     * styled control dimensions.
     */
    private float bottomBarHeight;
    private float timeBarOffset;
    private float progressBarOffset;
    /**
     * Blocks a second track dialog until onTrackSelectionDialogDismissed clears the flag.
     */
    private boolean isShowingTrackSelectionDialog;
    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    /**
     * Track selection carried across player rebuilds and configuration changes; saveTrackSelection
     * copies it from the player and each newly built player gets it back.
     */
    private DefaultTrackSelector.Parameters trackSelectionParams;
    private RecentLocalSaver localRecorder;
    private DebugTextViewHelper debugViewHelper;
    private RecentPlayerSaver contentRecorder;
    /**
     * Last tracks reported to onTracksChanged, so the unsupported video and audio toasts appear
     * only when the tracks object changes.
     */
    private Tracks lastTracks;
    private RecentAnimeUpdater animeRecorder;
    /**
     * Play-when-ready state to restore when the player is rebuilt; saveResumeState captures it and
     * resetPlaybackState sets it to true.
     */
    private boolean autoPlay;
    private String videoId;
    /**
     * Position to resume at, from saved state, the playlist database or provider data;
     * C.TIME_UNSET after resetPlaybackState means the item's default position.
     */
    private long resumePosition;
    /**
     * Current swipe or key-seek mode. It is null until the first scroll or key seek sets it, and
     * it returns to NONE when the finger lifts or the seek key is released.
     */
    private GestureMode gestureMode;
    private AlertDialog errorDialog;
    private FirebaseAnalytics analytics;
    /**
     * Window brightness 0..1 captured at the start of a gesture; adjustBrightness adds the swipe
     * distance to this base rather than to the live value.
     */
    private float startBrightness;
    @Nullable
    private AnimatorSet hideAnimator;
    private InterstitialAd interstitialAd;
    @Nullable
    private AnimatorSet showAnimator;
    /**
     * Number of backward seek key presses since the last key-up, counted down from 0; each step is
     * 10 s, and the key-up in dispatchKeyEvent resets it.
     */
    private int backwardSeekSteps;
    @Nullable
    private Runnable positionUpdater;
    /**
     * Number of forward seek key presses since the last key-up; each step is 10 s, and the key-up
     * in dispatchKeyEvent resets it.
     */
    private int forwardSeekSteps;
    @Nullable
    private Handler positionHandler;
    private DataAnime animeData;
    @Nullable
    private Runnable hideLabelRunnable;
    private DataPlayer playerData;
    @Nullable
    private Runnable hideControlsRunnable;
    /**
     * Running subtitle search; cancelled when the user picks a result, cancels the list or closes
     * the screen, so late results do not reopen the list.
     */
    private GetSubTask subtitleFetcher;
    @Nullable
    private Runnable subtitleDisplayRunnable;
    @Nullable
    private Runnable showControlsRunnable;
    private SubtitleAdapter subtitleAdapter;
    @Nullable
    private Runnable hideToastRunnable;
    private AlertDialog subtitleListDialog;
    @Nullable
    private Runnable hideLockRunnable;
    /**
     * Search result the user picked; its url may be replaced by the resolved link before download,
     * and its encoding becomes subtitleEncoding.
     */
    private Subtitle selectedSubtitle;
    @Nullable
    private Handler controlsHandler;
    private SubtitleLinkFetcher subtitleDownloader;
    @Nullable
    private Handler systemUiHandler;
    @Nullable
    private Handler subtitleHandler;
    @Nullable
    private Handler toastHandler;
    private Handler labelHandler;
    /**
     * Unzip job started by downloadCompleteReceiver, kept so onDestroy can cancel it.
     */
    private Job subtitleDownloadJob;
    private ControlClickListener controlClickListener;
    private AdsLoader adsLoader;
    private FileChooserDialog fileChooserDialog;
    private GestureDetector mGestureDetector;
    /**
     * File read started by loadSubtitleFromPath; a new load cancels the previous one so two parses
     * cannot race to set parsedSubtitles.
     */
    private Job subtitleJob;
    /**
     * Shared buffer and formatter for Util.getStringForTime; all time texts are formatted through
     * this one pair.
     */
    private StringBuilder timeBuilder;
    /**
     * Parsed captions read by updateCurrentSubtitle on each 100 ms tick; every successful parse
     * replaces it whole.
     */
    private TimedTextObject parsedSubtitles;
    private Formatter timeFormatter;
    private SubtitleUrlFetcher subtitleSearchTask;
    private PlayerDatabaseHelper playlistDatabase;
    private AlertDialog sizeDialog;
    private AlertDialog colorDialog;
    private LayoutInflater layoutInflater;
    private AlertDialog subtitleMenuDialog;
    private String title = "";
    private String thumbnailUrl = "";
    /**
     * Player position when a seek gesture or key-seek run began; 0 means not yet captured, so the
     * first step reads the current position, and a commit resets it to 0.
     */
    private long seekBasePosition = 0L;
    /**
     * Down coordinates of the gesture being tracked; onScroll treats a different e1 position as a
     * new gesture and captures fresh volume, brightness and seek bases.
     */
    private float touchDownX = -1.0F;
    private float touchDownY = -1.0F;
    /**
     * Encoding handed to the file reader and parser; set from the chosen search result or provider
     * data, and UTF-8 by default.
     */
    private String subtitleEncoding = "UTF-8";
    /**
     * Whether the controls are shown; set only when showAnimator or hideAnimator finishes, or at
     * once by hideControlsImmediately, so it lags the animation by up to 150 ms.
     */
    private boolean controlsVisible = false;
    /**
     * Seconds per double-tap seek, read from preferences in onCreate and passed to the overlay.
     */
    private int doubleTapSeekSeconds = 10;
    /**
     * Subtitle shift in whole seconds, set in the delay dialog; a positive value shows each
     * caption later. Example: offset 2 shows a caption timed 10000..12000 ms from 12000 to 14000
     * ms.
     */
    private int subtitleOffset = 0;
    /**
     * Immersive sticky full screen: hides the status and navigation bars while the layout flags
     * keep the content sized as if the bars were there, so hiding the bars does not resize the
     * player.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    };
    /**
     * Brings the bars back but keeps the layout flags, so the content still draws behind them and
     * the video does not jump when controls appear.
     */
    private final Runnable showSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
    };
    /**
     * File size from the "size" extra, stored with the recent-local record in saveProgress.
     */
    private String fileSize = "";
    /**
     * Subtitle path from the "sub_path" extra; loadSubtitleFile uses it only for local sources
     * when no subtitle file is loaded yet.
     */
    private String subtitlePath = "";
    /**
     * Playlist id from the intent for local sources; -1 means the video was not opened from a
     * playlist, and buildMediaItems then queues only the current item.
     */
    private int playlistId = -1;
    /**
     * Called by youtubeOverlay for each double-tap seek; every call also extends the double-tap
     * window through markDoubleTap, so follow-up taps keep seeking instead of toggling controls.
     */
    private DoubleTapSeekListener seekListener = new DoubleTapSeekListener() {
        @Override
        public void onRewind(long seconds) {
            markDoubleTap();
            long currentPosition = player.getCurrentPosition();
            // Seconds to milliseconds; a rewind past the start seeks to 0. Example: at 7000 ms a
            // 10 s rewind gives an offset of 10000, which exceeds 7000, so the target is 0.
            long offset = seconds * 1000L;
            if (currentPosition > offset) {
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    player.seekTo(player.getCurrentPosition() - offset);
                }
            } else {
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    player.seekTo(0L);
                }
            }
        }

        @Override
        public void onForward(long seconds) {
            markDoubleTap();
            // Adds the step to the live position rather than a stored base, so several quick steps
            // add up; an idle player is left alone.
            if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                player.seekTo(player.getCurrentPosition() + seconds * 1000L);
            }
        }
    };
    /**
     * True inside the double-tap window after a double tap; while set, single taps seek or toggle
     * playback instead of showing controls.
     */
    private boolean doubleTapActive = false;
    /**
     * Length of the double-tap window in milliseconds; each markDoubleTap call restarts it.
     */
    private long doubleTapWindowMs = 700L;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable resetDoubleTapRunnable = new Runnable() {
        @Override
        public void run() {
            doubleTapActive = false;
        }
    };
    /**
     * Makes the global layout listener in loadBannerAd load the banner only once, even though
     * layout passes repeat.
     */
    private boolean bannerLoaded = false;
    /**
     * Id returned by DownloadManager for the last queued subtitle download.
     */
    private long downloadId = -1L;
    /**
     * Base file name in the app's external downloads folder; downloadSubtitle appends .vtt or
     * .srt, the receiver looks up the same name, and the parsers receive it as the name argument.
     */
    private String subtitleFileName = "download_sub_file_new";
    /**
     * Currently loaded subtitle file; loadSubtitleFile reloads it after a player rebuild, the
     * provider loaders skip downloading when it is set, and onCastConnected uploads it.
     */
    private File subtitleFile = null;
    /**
     * Receives DownloadManager completion broadcasts and looks for the file at subtitleFileName in
     * the app's downloads folder; a zip is unpacked first, and any other file is loaded as a
     * subtitle directly.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        private void onSubtitleUnzipped(File file) {
            // The unpacked file becomes the current subtitle, so later rebuilds and casting use it
            // rather than the zip.
            subtitleFile = file;
            // The toast goes through runOnUiThread so it shows whichever thread delivers the unzip
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Download subtitle success!");
                }
            });
            loadSubtitleFromPath(subtitleFile.getAbsolutePath(), subtitleEncoding);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            File outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), subtitleFileName);
            // Nothing happens when the file is missing, for example when the broadcast was for
            // some other download.
            if (outputFile.exists()) {
                if (AppUtils.isZipFile(outputFile)) {
                    String outfilePath = outputFile.getAbsolutePath();
                    String destPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    // Unpacks into the same downloads folder; the returned job is kept so
                    // onDestroy can cancel it.
                    UnzipFileTask unzipFileTask = new UnzipFileTask(getApplicationContext(), file -> onSubtitleUnzipped(file));
                    subtitleDownloadJob = unzipFileTask.callUnzipFile(outfilePath, destPath);
                } else {
                    subtitleFile = outputFile;
                    loadSubtitleFromPath(subtitleFile.getAbsolutePath(), subtitleEncoding);
                }
            }
        }
    };
    private AlertDialog searchDialog = null;
    private int speedIndex = 3;

    /**
     * When unlocked, plays the fade-and-slide-in set; when locked, only the unlock button appears.
     * In both cases the automatic hide is rescheduled for 3 s later.
     */
    private void showControls() {
        if (!(Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
            showAnimator.start();
        } else {
            imgLocked.setVisibility(View.VISIBLE);
        }
        scheduleHideControls(3000);
    }

    /**
     * Puts the controls straight into the end state of hideAnimator without animating: alpha 0,
     * bars hidden, scrubber and views gone. onCreate calls it so the player opens with the
     * controls hidden.
     */
    private void hideControlsImmediately() {
        if (bottomBar != null) {
            bottomBar.setAlpha(0f);
        }
        if (vTimebar != null) {
            vTimebar.setAlpha(0f);
        }
        if (centerControls != null) {
            centerControls.setAlpha(0f);
        }
        if (topBar != null) {
            topBar.setAlpha(0f);
        }
        hideSystemBars();
        timeBar.hideScrubber(0L);
        vTimebar.setVisibility(View.GONE);
        if (centerControls != null) {
            centerControls.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        controlsVisible = false;
    }

    /**
     * Key-driven variant of showControls: when locked it focuses the unlock button so the D-pad
     * can reach it, and unlike showControls it schedules no automatic hide.
     */
    private void showControlsWithFocus() {
        if (!(Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
            showAnimator.start();
        } else {
            imgLocked.setVisibility(View.VISIBLE);
            imgLocked.requestFocus();
        }
    }

    /**
     * Error dialog whose Ok button also finishes the activity, so a link that cannot play leaves
     * the screen.
     */
    private void showPlaybackError() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        } else {
            alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        alertDialog.setMessage("Can't play this link.");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        errorDialog = alertDialog.create();
        if (!isFinishing()) {
            errorDialog.show();
            // getButton returns the button only after show, so the styling and focus for D-pad use
            // follow the show call.
            Button btnOk = errorDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnOk.setBackgroundResource(R.drawable.search_focus);
            btnOk.requestFocus();
        }
    }

    /**
     * Grid of color swatches, five per row; a tap marks the item and reports its index at once, so
     * the color applies before Ok, which only closes the dialog.
     */
    private void showColorPicker(final ColorSelectListener listener, int selectedItem, ArrayList<String> colors) {
        if (!isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            dialogBuilder.setTitle("Select a color");

            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View dialogView = inflater.inflate(R.layout.dialog_choose_sub_color, null);
            RecyclerView recyclerView = dialogView.findViewById(R.id.rcColor);
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(24, 5));
            recyclerView.setHasFixedSize(true);
            final ColorAdapter colorAdapter = new ColorAdapter(colors, selectedItem);
            colorAdapter.setAlphaValue(1F);
            colorAdapter.setOnItemClickListener(new ColorItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    colorAdapter.setSelectedIndex(position);
                    colorAdapter.notifyDataSetChanged();
                    listener.onColorSelected(position);
                }

                @Override
                public void onItemSelected(int position) {

                }
            });

            recyclerView.setAdapter(colorAdapter);

            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.setView(dialogView);
            colorDialog = dialogBuilder.create();
            if (!isFinishing()) {
                colorDialog.show();
            }
        }
    }

    /**
     * Opens the chooser in the shared Download folder listing .srt, .vtt and .ass files; the
     * chosen file arrives in onFileSelection.
     */
    private void showFolderSelector() {
        if (!isFinishing()) {
            fileChooserDialog = new FileChooserDialog.Builder(this)
                    .initialPath("/sdcard/Download")
                    .mimeType("*/*")
                    .extensionsFilter(".srt", ".vtt", ".ass")
                    .tag("optional-identifier")
                    .goUpLabel("Back").build();
            fileChooserDialog.show(this);
        }
    }

    /**
     * Opens or extends the double-tap window: the pending reset is removed and posted again, so
     * each call gives a further 700 ms. Example: calls at 0 and 500 ms keep the flag true until
     * 1200 ms.
     */
    private void markDoubleTap() {
        doubleTapActive = true;
        mainHandler.removeCallbacks(resetDoubleTapRunnable);
        mainHandler.postDelayed(resetDoubleTapRunnable, doubleTapWindowMs);
    }

    /**
     * Edits subtitleOffset directly in one-second steps, so changes apply on the next caption tick
     * without pressing Apply. Cancel resets the offset to 0 rather than to the value before the
     * dialog opened, and Apply only closes.
     */
    private void showDelayDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_more, null);
            ImageView imgAddSecond = view.findViewById(R.id.imgAddSecond);
            ImageView imgDivSecond = view.findViewById(R.id.imgDivSecond);
            TextView tvCancel = view.findViewById(R.id.tvCancel);
            TextView tvOk = view.findViewById(R.id.tvApply);
            TextView tvDelay = view.findViewById(R.id.tvTimeDelay);
            tvDelay.setText(subtitleOffset + "s");

            imgAddSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subtitleOffset++;
                    tvDelay.setText(subtitleOffset + "s");
                }
            });
            imgDivSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subtitleOffset--;
                    tvDelay.setText(subtitleOffset + "s");
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subtitleOffset = 0;
                    tvDelay.setText(subtitleOffset + "s");
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delayDialog != null) {
                        delayDialog.dismiss();
                    }
                }
            });

            alertDialog.setView(view);
            delayDialog = alertDialog.create();

            if (!isFinishing()) {
                delayDialog.show();
            }
        }
    }

    /**
     * Run by hideLockRunnable 3 s after the unlock button appears; it only hides the button when
     * it is still visible.
     */
    private void hideLockButton() {
        if (imgLocked.getVisibility() == View.VISIBLE) {
            imgLocked.setVisibility(View.GONE);
        }
    }

    /**
     * Update callback of the fade-out: writes the animated alpha to the four control groups on
     * each frame; views that are null are skipped.
     */
    private void applyHideAlpha(ValueAnimator valueAnimator) {
        float alpha = (Float) valueAnimator.getAnimatedValue();
        if (bottomBar != null) {
            bottomBar.setAlpha(alpha);
        }
        if (vTimebar != null) {
            vTimebar.setAlpha(alpha);
        }
        if (centerControls != null) {
            centerControls.setAlpha(alpha);
        }
        if (topBar != null) {
            topBar.setAlpha(alpha);
        }
    }

    /**
     * Shown when the picture-in-picture button is tapped without the draw-over-apps permission;
     * Allow opens the system overlay settings for this package. onActivityResult only acts on
     * request code 111, so the user taps the button again after granting.
     */
    private void showOverlayPermissionDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder dialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            } else {
                dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            }
            dialogBuilder.setTitle("Enable PIP mode");
            dialogBuilder.setMessage("AOE Player needs Draw/Display over other apps permission to play the videos on the top of the other apps.");
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 0);
                }
            });

            overlayDialog = dialogBuilder.create();
            if (!isFinishing() && !overlayDialog.isShowing()) {
                overlayDialog.show();
                Button btnOk = overlayDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnCancel = overlayDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnOk.setBackgroundResource(R.drawable.search_focus);
                btnCancel.setBackgroundResource(R.drawable.search_focus);
                btnOk.requestFocus();
            }
        }
    }

    /**
     * Update callback of the fade-in, writing the animated alpha to the same four control groups
     * as applyHideAlpha.
     */
    private void applyShowAlpha(ValueAnimator valueAnimator) {
        float alpha = (Float) valueAnimator.getAnimatedValue();
        if (bottomBar != null) {
            bottomBar.setAlpha(alpha);
        }
        if (vTimebar != null) {
            vTimebar.setAlpha(alpha);
        }
        if (centerControls != null) {
            centerControls.setAlpha(alpha);
        }
        if (topBar != null) {
            topBar.setAlpha(alpha);
        }
    }

    /**
     * Explains that the download service is off; Ok leads to its settings page through
     * openDownloadSettings.
     */
    private void showEnableDownloadDialog(Context context) {
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.dialog_enable_download, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Dialog_Dark);
            alertDialog.setView(v);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openDownloadSettings();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Queues a DownloadManager request to a fixed name in the app's downloads folder; the result
     * is handled later by downloadCompleteReceiver, not here. The system download provider is
     * checked first by package name.
     */
    private void downloadSubtitle(String url) {
        int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // The download manager is disabled; ask the user to enable it
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            showEnableDownloadDialog(this);
        } else {
            DownloadManager downloadManager;
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("Download sub");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The name starts afresh each download, so it takes this link's extension alone.
            subtitleFileName = "download_sub_file_new";
            // Example: a URL ending in .vtt saves as download_sub_file_new.vtt; a URL ending in
            // anything else keeps the bare name, and the receiver then checks whether the file is
            // a zip.
            if (url.endsWith(".vtt")) {
                subtitleFileName = subtitleFileName.concat(".vtt");
            } else if (url.endsWith(".srt")) {
                subtitleFileName = subtitleFileName.concat(".srt");
            }
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), subtitleFileName);
            // An earlier file with the same name is deleted so the new download keeps this exact
            // name, which is the name the receiver looks up.
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, subtitleFileName);
            // Media scanning is requested only below Android 10, where this call is deprecated.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                request.allowScanningByMediaScanner();
            }
            // The returned id is stored but the receiver finds the result by file name.
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * Callback of the link resolution started in downloadSubtitleAsync: stores the resolved link
     * on the selected subtitle and downloads it with the subtitle's encoding, or toasts when the
     * link came back empty.
     */
    private void loadSubtitleFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            selectedSubtitle.setUrl(url);
            subtitleEncoding = selectedSubtitle.getEncoding();
            downloadSubtitle(selectedSubtitle.getUrl());
        } else {
            Toast.makeText(this, "This subtitle is not available, please choose another subtitle!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Language list with the saved index (default 23) selected; choosing an item reports it to the
     * listener, updates the header and saves the index under language_subtitle_index_save, which
     * the search code reads.
     */
    private void showLanguagePicker(final LanguageSelectListener listener) {
        ArrayList<Language> languages = AppUtils.Companion.getLanguages(getApplicationContext());
        int current = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "language_subtitle_index_save", 23);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_language, null);
        ListView lvLanguage = view.findViewById(R.id.lvLanguage);
        final TextView tvLanguage = view.findViewById(R.id.tvLanguage);

        final LanguageAdapter adapter = new LanguageAdapter(getApplicationContext(), languages);
        adapter.setSelectedIndex(current);
        tvLanguage.setText(languages.get(current).toString());
        lvLanguage.setOnItemClickListener((parent, itemView, position, id) ->
                onLanguageSelected(listener, languages, tvLanguage, parent, itemView, position, id));
        lvLanguage.setAdapter(adapter);
        lvLanguage.setSelection(current);

        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, R.style.Dialog_Dark) : new AlertDialog.Builder(this, R.style.Dialog_Dark);
        languageDialog = builder.create();
        languageDialog.setView(view);
        if (!isFinishing() && !languageDialog.isShowing()) {
            languageDialog.show();
        }
    }

    /**
     * Keeps the resize-mode label on screen for 300 ms after the latest change; each call restarts
     * the delay, so rapid taps keep it visible.
     */
    private void scheduleToastHide() {
        if (toastHandler != null && hideToastRunnable != null) {
            toastHandler.removeCallbacks(hideToastRunnable);
        }
        toastHandler.postDelayed(hideToastRunnable, 300);
    }

    /**
     * Parses a subtitle picked through the system picker. The format is chosen by the resolved
     * path's extension, "ass" or "vtt", and anything else is read as SRT. If parsing throws, the
     * old captions stay and the display loop is not restarted.
     */
    private void parseSubtitleStream(Uri uri, InputStream subStream, String encoding) {
        try {
            // The Uri is resolved to a file path only to read its extension; the content itself
            // comes from subStream.
            String path = AppUtils.Companion.getFilePath(getApplicationContext(), uri);
            String ext = FilenameUtils.getExtension(new File(path).getName());
            TimedTextFileFormat parser;
            if (ext.contains("ass")) {
                parser = new FormatASS();
            } else if (ext.contains("vtt")) {
                parser = new FormatVTT();
            } else {
                parser = new FormatSRT();
            }
            parsedSubtitles = parser.parseFile(subtitleFileName, subStream, encoding);
            // The caption loop is removed before posting so that only one copy of the 100 ms loop
            // runs after repeated loads.
            if (subtitleHandler != null && subtitleDisplayRunnable != null) {
                subtitleHandler.removeCallbacks(subtitleDisplayRunnable);
            }
            subtitleHandler.post(subtitleDisplayRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the search results; Cancel and Manual both cancel a search still running, and Manual
     * falls through to the subtitle menu. The adapter is stored so later results can refresh the
     * list while it is open.
     */
    private void showSubtitleList() {
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_language, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            ListView lvLanguage = view.findViewById(R.id.lvLanguage);
            TextView tvLanguage = view.findViewById(R.id.tvLanguage);
            tvLanguage.setVisibility(View.GONE);
            tvTitle.setText("Subtitles");
            subtitleAdapter = new SubtitleAdapter(getApplicationContext(), subtitles);
            lvLanguage.setOnItemClickListener((parent, itemView, position, id) -> onSubtitleSelected(parent, itemView, position, id));
            lvLanguage.setAdapter(subtitleAdapter);

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            } else {
                builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            }
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (subtitleFetcher != null) {
                        subtitleFetcher.cancel();
                    }
                }
            });
            builder.setNeutralButton("Manual", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (subtitleFetcher != null) {
                        subtitleFetcher.cancel();
                    }
                    showSubtitleMenu();
                }
            });
            subtitleListDialog = builder.create();
            subtitleListDialog.setView(view);
            if (!isFinishing() && !subtitleListDialog.isShowing()) {
                subtitleListDialog.show();
                Button btnCancel = subtitleListDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnManual = subtitleListDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                btnCancel.setBackgroundResource(R.drawable.search_focus);
                btnManual.setBackgroundResource(R.drawable.search_focus);
            }
        }
    }

    /**
     * Touch handler of the overlay view: on finger-up outside lock mode it commits a pending swipe
     * seek and ends the gesture, scheduling the label hide. Every event then goes to the gesture
     * detector, whose result is returned so the view keeps receiving the stream.
     */
    private boolean onTouchGesture(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && !(Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
            if (gestureMode == GestureMode.SEEK) {
                if (player != null) {
                    player.seekTo((int) gestureMode.getPendingSeekPosition());
                    player.seekTo((int) gestureMode.getPendingSeekPosition());
                    // Clearing the base and the key-seek counters makes the next gesture or key
                    // press start from the new position.
                    seekBasePosition = 0L;
                    backwardSeekSteps = 0;
                    forwardSeekSteps = 0;
                }
            }
            if (gestureMode != GestureMode.NONE) {
                gestureMode = GestureMode.NONE;
                scheduleLabelHide();
            }
        }

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Each call creates a new dialog and replaces the reference; the search callbacks and
     * dismissAllDialogs close it.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this, R.style.Dialog_Dark);
        progressDialog.setMessage("Please wait...");
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Closes every popup and dialog held in fields, so none stays attached after onStop or shows
     * over the picture-in-picture window.
     */
    private void dismissAllDialogs() {
        if (fileChooserDialog != null) {
            fileChooserDialog.dismiss();
        }
        if (sizeDialog != null) {
            sizeDialog.dismiss();
        }
        if (subtitleSettingsPopup != null) {
            subtitleSettingsPopup.dismiss();
        }
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        if (loopPopup != null) {
            loopPopup.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (delayDialog != null) {
            delayDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
        if (languageDialog != null) {
            languageDialog.dismiss();
        }
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        if (subtitleListDialog != null) {
            subtitleListDialog.dismiss();
        }
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        if (speedDialog != null) {
            speedDialog.dismiss();
        }
        if (subtitleMenuDialog != null) {
            subtitleMenuDialog.dismiss();
        }
    }

    /**
     * Reports the choice, updates the header, closes the dialog and saves the index so the next
     * search and next picker start from it.
     */
    private void onLanguageSelected(final LanguageSelectListener listener, ArrayList<Language> languages, final TextView tvLanguage, AdapterView<?> parent, View view, int position, long id) {
        listener.onLanguageSelected(languages.get(position));
        tvLanguage.setText(languages.get(position).toString());
        if (languageDialog != null) {
            languageDialog.dismiss();
        }
        PreferenceHelper.Companion.put(getApplicationContext(), "language_subtitle_index_save", position);
    }

    /**
     * Single-choice list from exo_playback_speeds with speedIndex checked (3 at start); the
     * parallel integer array holds speeds times 100, so a value of 150 becomes 1.5x. Choosing the
     * row already checked only closes the dialog.
     */
    private void showSpeedDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            builder.setTitle("Speed");
            final int[] speedsIntArray = getResources().getIntArray(R.array.exo_speed_multiplied_by_100);
            builder.setSingleChoiceItems(
                    getResources().getStringArray(R.array.exo_playback_speeds),
                    speedIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            if (settingsPopup != null) {
                                settingsPopup.dismiss();
                            }
                            if (index != speedIndex) {
                                speedIndex = index;
                                float playbackSpeed = speedsIntArray[index] / 100.f;
                                setPlaybackSpeed(playbackSpeed);
                            }
                            dialog.dismiss();
                        }
                    });

            speedDialog = builder.create();
            ListView lv = speedDialog.getListView();
            if (lv != null) {
                lv.setDrawSelectorOnTop(false);
                lv.setSelector(R.drawable.search_focus);
            }
            if (!isFinishing()) {
                speedDialog.show();
            }
        }
    }

    /**
     * Starts loading the tapped search result. Source 2 resolves a page link first through
     * fetchSubtitle. Source 3 downloads an http URL directly and resolves any other link
     * asynchronously. Every other source downloads the stored URL directly here.
     */
    private void onSubtitleSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedSubtitle = subtitles.get(position);
        if (subtitleListDialog != null) {
            subtitleListDialog.dismiss();
        }
        // A search still running is cancelled so its results do not reopen the list after the
        // choice.
        if (subtitleFetcher != null) {
            subtitleFetcher.cancel();
        }
        if (selectedSubtitle.getFrom() == 2) {
            fetchSubtitle();
        } else if (selectedSubtitle.getFrom() == 3) {
            String url = selectedSubtitle.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    subtitleEncoding = selectedSubtitle.getEncoding();
                    downloadSubtitle(selectedSubtitle.getUrl());
                } else {
                    downloadSubtitleAsync(selectedSubtitle);
                }
            }
        } else {
            subtitleEncoding = selectedSubtitle.getEncoding();
            downloadSubtitle(selectedSubtitle.getUrl());
        }
    }

    /**
     * Phone search dialog. With fromType 1 it is filled with the IMDb id, plus " - season x
     * episode" for type 1 content; otherwise with the title. Find passes the text to
     * searchSubtitlesByQuery.
     */
    private void showSubtitleSearch(final int fromType) {
        ArrayList<Language> languages = AppUtils.Companion.getLanguages(getApplicationContext());
        int current = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "language_subtitle_index_save", 23);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_subtitle, null);

        final TextView tvContent = view.findViewById(R.id.tvContent);
        TextView tvExample = view.findViewById(R.id.tvExample);
        final EditText edtSearchSub = view.findViewById(R.id.edtSearch);
        final ImageView imgClear = view.findViewById(R.id.imgClear);
        edtSearchSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtSearchSub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard; onSearchConfirm relies on this by making
                // the field unfocusable before closing.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        if (fromType == 1) {
            tvExample.setText("Example: tt12345 or tt12345-1x2");
            if (playerData != null) {
                if (playerData.getType() == 0) {
                    edtSearchSub.setText(playerData.getImdbId());
                } else {
                    // Example: id tt1, season 2, episode 5 gives "tt1 - 2x5";
                    // searchSubtitlesByQuery splits at the dash and trims, so the spaces do not
                    // matter.
                    edtSearchSub.setText(playerData.getImdbId().concat(" - ").concat(String.valueOf(playerData.getCurrentSeason())).concat("x").concat(String.valueOf(playerData.getCurrentEpisode())));
                }
            }
        } else {
            tvExample.setText("Example: Venom or Riverdale-1x2");
            edtSearchSub.setText(title);
        }

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearchSub.setText("");
            }
        });
        final TextView tvSubmit = view.findViewById(R.id.tvFind);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        final String language = languages.get(current).toString();
        // The hint names the saved language; setSubtitleLinks then makes the language name and the
        // site name clickable inside the same text.
        tvContent.setText(String.format(getString(R.string.dialog_subtitle_content), language));
        setSubtitleLinks(tvContent, language);
        tvCancel.setOnClickListener(v -> onSearchCancel(v));
        tvSubmit.setOnClickListener(v -> onSearchConfirm(edtSearchSub, fromType, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        builder.setView(view);
        searchDialog = builder.create();
        searchDialog.show();
    }

    /**
     * Percentage = start brightness as a percent plus one point per 6 px of upward travel, clamped
     * to 0..100. Example: a start of 0.5 and a 120 px upward swipe give 50 + 20 = 70%, shown with
     * the high icon. The value is saved under brightness_data, which initAudioAndBrightness
     * applies on the next start.
     */
    private void adjustBrightness(final float onDownEventY, final float e2Y) {
        vLabelAction.setVisibility(View.VISIBLE);
        prAction.setProgressDrawable(getResources().getDrawable(R.drawable.vertical_progress_bar));
        prAction.setMax(100);
        int toBrightness = (int) ((int) (startBrightness * 100.0F) + (onDownEventY - e2Y) / 6.0F);
        toBrightness = toBrightness < 0 ? 0 : toBrightness;
        toBrightness = toBrightness > 100 ? 100 : toBrightness;
        if (toBrightness < 40) {
            imgLabelSwipe.setImageResource(R.drawable.round_brightness_low_white_24dp);
        } else if (toBrightness < 70) {
            imgLabelSwipe.setImageResource(R.drawable.round_brightness_medium_white_24dp);
        } else {
            imgLabelSwipe.setImageResource(R.drawable.round_brightness_high_white_24dp);
        }
        mLabelActionSwipe.setText(toBrightness + "%");
        prAction.setProgress(toBrightness);
        windowParams.screenBrightness = toBrightness / 100f;
        PreferenceHelper.Companion.put(getApplicationContext(), "brightness_data", (float) toBrightness);
        getWindow().setAttributes(windowParams);
    }

    private void onSearchCancel(View view) {
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }

    /**
     * Menu items by index: 0 opens the system file picker, 1 and 2 open IMDb or name search (the
     * TV layout on TV), and 3 stops the caption loop and hides the subtitle box. Parsed captions
     * are kept, so a later load starts the display again.
     */
    private void showSubtitleMenu() {
        if (!isFinishing()) {
            String[] subtitleMenu = new String[]{"Open", "Search subtitle by Imdb", "Search subtitle by name", "Turn off subtitle"};
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            } else {
                builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            }
            builder.setTitle("Subtitle");
            builder.setItems(subtitleMenu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        openFilePicker();
                    } else if (which == 1) {
                        if (AppUtils.Companion.isTv(getApplicationContext())) {
                            showTvSubtitleSearch(which);
                        } else {
                            showSubtitleSearch(which);
                        }
                    } else if (which == 2) {
                        if (AppUtils.Companion.isTv(getApplicationContext())) {
                            showTvSubtitleSearch(which);
                        } else {
                            showSubtitleSearch(which);
                        }
                    } else if (which == 3) {
                        if (subtitleMenuDialog != null) {
                            subtitleMenuDialog.dismiss();
                        }
                        Toast.makeText(PlayerActivity.this, "Off sub", Toast.LENGTH_SHORT).show();
                        if (subtitleHandler != null && subtitleDisplayRunnable != null) {
                            subtitleHandler.removeCallbacks(subtitleDisplayRunnable);
                        }
                        if (vSub != null) {
                            vSub.setVisibility(View.GONE);
                        }
                    }
                }
            });

            subtitleMenuDialog = builder.create();
            ListView listView = subtitleMenuDialog.getListView();
            if (listView != null) {
                listView.setSelector(R.drawable.search_focus);
                listView.setDrawSelectorOnTop(false);
            }
            if (!isFinishing()) {
                subtitleMenuDialog.show();
            }
        }
    }

    /**
     * The decoder choice is fixed when the renderers are built, so switching releases the player
     * and rebuilds it at the saved position. A tag containing SW switches to hardware; any other
     * tag switches to software.
     */
    private void toggleHardwareDecoding() {
        String tag = imgHw.getTag().toString();
        long currentPosition;
        if (player != null) {
            currentPosition = player.getCurrentPosition();
        } else {
            currentPosition = 0L;
        }
        releasePlayer();
        if (tag.contains("SW")) {
            imgHw.setTag("HW");
            imgHw.setImageResource(R.drawable.ic_hw);
            DownloadUtil.setUseHardwareDecoding(true);
            initializePlayerAt(currentPosition);
        } else {
            imgHw.setTag("SW");
            imgHw.setImageResource(R.drawable.ic_sw);
            DownloadUtil.setUseHardwareDecoding(false);
            initializePlayerAt(currentPosition);
        }
    }

    /**
     * Making the field unfocusable drops its focus, so the focus listener hides the keyboard
     * before the dialog closes; an empty query starts no search.
     */
    private void onSearchConfirm(final EditText edtSearchSub, final int fromType, View view) {
        edtSearchSub.setFocusable(false);
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        String query = edtSearchSub.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            searchSubtitlesByQuery(query, fromType);
        }
    }

    /**
     * The saved size index defaults to 11 on phones and 18 on TV; each array entry is a text size
     * in sp.
     */
    private void showSubtitleSizeDialog() {
        if (!isFinishing()) {
            final String[] arr = getResources().getStringArray(R.array.subtitle_size);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
            builder.setTitle("Select a size");
            int item = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_subtitle_size", 11);
            if (AppUtils.Companion.isTv(getApplicationContext())) {
                item = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_subtitle_size", 18);
            }
            builder.setSingleChoiceItems(arr, item, (di, i) -> onSubtitleSizeSelected(arr, di, i));
            sizeDialog = builder.create();
            sizeDialog.show();
            ListView listView = sizeDialog.getListView();
            if (listView != null) {
                listView.setSelector(R.drawable.search_focus);
                listView.setDrawSelectorOnTop(false);
            }
        }
    }

    /**
     * rotate_key 2, the default, means landscape and 1 means portrait; each call flips and saves
     * it, and applyInitialOrientation reads it on the next start.
     */
    private void toggleOrientation() {
        int rotate = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "rotate_key", 2);
        if (rotate == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PreferenceHelper.Companion.put(getApplicationContext(), "rotate_key", 1);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            PreferenceHelper.Companion.put(getApplicationContext(), "rotate_key", 2);
        }
    }

    /**
     * Saves the index so applySubtitleSize restores it after picture-in-picture and on later
     * starts.
     */
    private void onSubtitleSizeSelected(String[] arr, DialogInterface di, int i) {
        PreferenceHelper.Companion.put(getApplicationContext(), "index_subtitle_size", i);
        tvSubtitle.setTextSize(Integer.parseInt(arr[i]));
        di.dismiss();
    }

    /**
     * TV search dialog: same fill as the phone dialog but "id-SxE" without spaces, a language row
     * that opens the picker, and Ok/Cancel buttons styled for D-pad focus.
     */
    private void showTvSubtitleSearch(final int fromType) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        ArrayList<Language> languages = AppUtils.Companion.getLanguages(getApplicationContext());
        int current = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "language_subtitle_index_save", 23);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_subtitle_tv, null);

        final TextView tvLanguage = view.findViewById(R.id.tvLanguage);
        TextView tvExample = view.findViewById(R.id.tvExample);
        final EditText edtSearchSub = view.findViewById(R.id.edtSearch);
        final ImageView imgClear = view.findViewById(R.id.imgClear);
        edtSearchSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtSearchSub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        if (fromType == 1) {
            tvExample.setText("Example: tt12345 or tt12345-1x2");
            if (playerData != null) {
                if (playerData.getType() == 0) {
                    edtSearchSub.setText(playerData.getImdbId());
                } else {
                    edtSearchSub.setText(playerData.getImdbId().concat("-").concat(String.valueOf(playerData.getCurrentSeason()))
                            .concat("x").concat(String.valueOf(playerData.getCurrentEpisode())));
                }
            }
        } else {
            tvExample.setText("Example: Venom or Riverdale-1x2");
            edtSearchSub.setText(title);
        }

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearchSub.setText("");
                edtSearchSub.requestFocus();
            }
        });
        tvLanguage.setText(languages.get(current).toString());

        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker saves the new index itself; this callback only updates the row text.
                showLanguagePicker(language -> setLanguageText(tvLanguage, language));
            }

            private void setLanguageText(TextView tvLanguage, Language language) {
                tvLanguage.setText(language.toString());
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                edtSearchSub.setFocusable(false);
                if (searchDialog != null) {
                    searchDialog.dismiss();
                }
                String query = edtSearchSub.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    searchSubtitlesByQuery(query, fromType);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (searchDialog != null) {
                    searchDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        searchDialog = builder.create();
        if (!isFinishing()) {
            searchDialog.show();
            Button btnOk = searchDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnCancel = searchDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btnOk != null)
                btnOk.setBackgroundResource(R.drawable.search_focus);
            if (btnCancel != null)
                btnCancel.setBackgroundResource(R.drawable.search_focus);

        }
    }

    /**
     * One volume step per 30 px of vertical travel from currentVolume, clamped to 0..maxVolume.
     * Example: maximum 15, start 7 and 95 px upward give 7 + 3 = 10, shown as 66%. The stream
     * volume is set with FLAG_REMOVE_SOUND_AND_VIBRATE.
     */
    private void adjustVolume(final float onDownEventY, final float e2Y) {
        vLabelAction.setVisibility(View.VISIBLE);
        prAction.setProgressDrawable(getResources().getDrawable(R.drawable.vertical_progress_bar_volumn));
        prAction.setMax(100);
        int toVolume = currentVolume;
        byte sensitivity = 1;
        int pixelsPerStep = 30;
        if (e2Y < onDownEventY) {
            // The compound assignment truncates the float step count to an int, so partial steps
            // are dropped.
            toVolume += ((onDownEventY - e2Y) / (pixelsPerStep / sensitivity));
        } else {
            toVolume -= ((e2Y - onDownEventY) / (pixelsPerStep / sensitivity));
        }
        toVolume = toVolume < 0 ? 0 : toVolume;
        toVolume = toVolume > maxVolume ? maxVolume : toVolume;
        if (toVolume == 0) {
            imgLabelSwipe.setImageResource(R.drawable.round_volume_off_white_24dp);
        } else {
            imgLabelSwipe.setImageResource(R.drawable.round_volume_up_white_24dp);
        }

        mLabelActionSwipe.setText((int) (((double) toVolume / maxVolume) * 100) + "%");
        prAction.setProgress((int) (((double) toVolume / maxVolume) * 100));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Single tap: when locked it toggles the unlock button, arming its 3 s automatic hide when
     * shown; otherwise it shows the controls or hides them at once.
     */
    private void onTapControls() {
        if ((Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
            if (imgLocked.getVisibility() == View.VISIBLE) {
                if (hideLockRunnable != null) {
                    imgLocked.removeCallbacks(hideLockRunnable);
                }
                imgLocked.setVisibility(View.INVISIBLE);
            } else {
                imgLocked.setVisibility(View.VISIBLE);
                if (hideLockRunnable != null) {
                    imgLocked.removeCallbacks(hideLockRunnable);
                }
                imgLocked.postDelayed(hideLockRunnable, 3000);
            }
        } else {
            if (!controlsVisible) {
                showControls();
            } else {
                scheduleHideControls(0);
            }
        }
    }

    /**
     * Each side follows its own preference, both on by default. Example: on a 1000 px wide screen
     * x = 300 rewinds, x = 700 fast-forwards, and x = 500, x = 400 or x = 0 toggles playback.
     */
    private void handleDoubleTapSeek(float x, float y) {
        float screenWidth = AppUtils.Companion.getScreenWidth(getApplicationContext());
        boolean doubleTapEnabled = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "double_tap_seek_enable", Boolean.TRUE);
        boolean doubleTapPauseEnabled = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "double_tap_pause_enable", Boolean.TRUE);
        // Left two fifths rewind, right two fifths fast-forward, the middle toggles playback
        if (x > 0 && x < (2 * screenWidth / 5)) {
            if (doubleTapEnabled) {
                youtubeOverlay.showSeek(x, y, false, seekListener);
            }
        } else if (x > (3 * screenWidth / 5) && x < screenWidth) {
            if (doubleTapEnabled) {
                youtubeOverlay.showSeek(x, y, true, seekListener);
            }
        } else {
            if (doubleTapPauseEnabled) {
                togglePlayback(player);
            }
        }
    }

    /**
     * Closes the settings popup before opening the subtitle settings, so only one popup is
     * anchored to the settings button.
     */
    private void onSubtitleMenuClicked(View v) {
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        showSubtitleSettings();
    }

    /**
     * Popup width is half the screen, or a third in landscape. The rows set REPEAT_MODE_ONE or
     * REPEAT_MODE_OFF on the live player and save config_is_loop, which initializePlayer reads for
     * each new player.
     */
    private void showLoopPopup() {
        cancelHideControls();
        boolean isLoop = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "config_is_loop", Boolean.FALSE);
        int screenWidth = AppUtils.Companion.getScreenWidth(this);
        int screenHeight = AppUtils.Companion.getScreenHeight(this);
        int popupWidth = screenWidth / 2;
        if (screenWidth > screenHeight) {
            popupWidth = screenWidth / 3;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_loop, null);
        final RadioButton rdNone = view.findViewById(R.id.rdNone);
        final RadioButton rdOne = view.findViewById(R.id.rdOne);
        if (isLoop) {
            rdOne.setChecked(true);
            rdNone.setChecked(false);
        } else {
            rdOne.setChecked(false);
            rdNone.setChecked(true);
        }
        View vBack = view.findViewById(R.id.vBack);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the popup's listener, which schedules a hide in 2 s; when the
                // settings popup is shown again the cancel that follows keeps the controls up.
                if (loopPopup != null) {
                    loopPopup.dismiss();
                }
                if (settingsPopup != null) {
                    settingsPopup.showAsDropDown(imgSetting);
                    cancelHideControls();
                } else {
                    scheduleHideControls(2000);
                }
            }
        });

        View vOne = view.findViewById(R.id.vOne);
        vOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rdOne.isChecked()) {
                    rdOne.setChecked(true);
                    rdNone.setChecked(false);
                    if (player != null) {
                        player.setRepeatMode(Player.REPEAT_MODE_ONE);
                    }
                    PreferenceHelper.Companion.put(getApplicationContext(), "config_is_loop", Boolean.TRUE);
                }
            }
        });
        View vNone = view.findViewById(R.id.vNone);
        vNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rdNone.isChecked()) {
                    rdOne.setChecked(false);
                    rdNone.setChecked(true);
                    if (player != null) {
                        player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                    PreferenceHelper.Companion.put(getApplicationContext(), "config_is_loop", Boolean.FALSE);
                }
            }
        });
        loopPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        loopPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scheduleHideControls(2000);
            }
        });
        loopPopup.showAsDropDown(imgSetting, 5, 0, 0);
        vOne.requestFocus();
    }

    /**
     * resize_mode 0..3 maps to fit, fixed height, fixed width and zoom; any other value leaves the
     * view's mode unchanged.
     */
    private void applyResizeMode() {
        int resizeMode = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "resize_mode", 0);
        if (resizeMode == 0) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else if (resizeMode == 1) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        } else if (resizeMode == 2) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else if (resizeMode == 3) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
    }

    /**
     * Subtitle settings popup with the same width rule as the others; size and color rows close it
     * and open their dialogs, and Back returns to the settings popup if one exists.
     */
    private void showSubtitleSettings() {
        cancelHideControls();
        int screenWidth = AppUtils.Companion.getScreenWidth(this);
        int screenHeight = AppUtils.Companion.getScreenHeight(this);
        int popupWidth = screenWidth / 2;
        if (screenWidth > screenHeight) {
            popupWidth = screenWidth / 3;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_subtitle_setting, null);
        View vBack = view.findViewById(R.id.vBack);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleSettingsPopup != null) {
                    subtitleSettingsPopup.dismiss();
                }
                if (settingsPopup != null) {
                    settingsPopup.showAsDropDown(imgSetting);
                    cancelHideControls();
                } else {
                    scheduleHideControls(2000);
                }
            }
        });
        View subtitleSizeRow = view.findViewById(R.id.vSubtitleSize);
        subtitleSizeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleSettingsPopup != null) {
                    subtitleSettingsPopup.dismiss();
                }
                showSubtitleSizeDialog();
            }
        });
        View vSubtitleColor = view.findViewById(R.id.vSubtitleColor);
        vSubtitleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleSettingsPopup != null) {
                    subtitleSettingsPopup.dismiss();
                }
                int colorIndex = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_color_subtitle", 0);
                // Colors are parsed from the color_code array, so the saved index selects an entry
                // of that array.
                final ArrayList<String> colors = new ArrayList<String>(Arrays.asList((getResources().getStringArray(R.array.color_code))));
                showColorPicker(new ColorSelectListener() {
                    @Override
                    public void onColorSelected(int position) {
                        PreferenceHelper.Companion.put(getApplicationContext(), "index_color_subtitle", position);
                        if (tvSubtitle != null) {
                            tvSubtitle.setTextColor(Color.parseColor(colors.get(position)));
                        }
                    }

                    @Override
                    public void onAlphaChanged(float progress) {
                    }
                }, colorIndex, colors);
            }

        });

        subtitleSettingsPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        subtitleSettingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scheduleHideControls(2000);
            }
        });
        subtitleSettingsPopup.showAsDropDown(imgSetting, 5, 0, 0);
        subtitleSizeRow.requestFocus();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyInitialOrientation() {
        if (AppUtils.Companion.isTv(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            int rotate = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "rotate_key", 2);
            if (rotate == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Opens only when the selector has tracks to choose; the dismiss callback clears the flag.
     */
    private void onSelectTracksClicked(View v) {
        if (!isShowingTrackSelectionDialog && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
            isShowingTrackSelectionDialog = true;
            TrackSelectionDialog trackSelectionDialog =
                    TrackSelectionDialog.newInstanceForSelector(
                            trackSelector, (dialog) -> onTrackSelectionDialogDismissed(dialog));
            trackSelectionDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Body of the caption loop: refreshes the caption only when the player is ready and captions
     * exist, then reposts itself every 100 ms. Once the player is gone the box hides and the loop
     * stops, because nothing reposts it.
     */
    private void updateSubtitleText() {
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_READY && hasSubtitles()) {
                updateCurrentSubtitle();
            }
            subtitleHandler.postDelayed(subtitleDisplayRunnable, 100);
        } else {
            vSub.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the search from provider data: title, type, IMDb id, the first part of a year range
     * ("2019-2021" gives "2019"), and the language at the stored index, falling back to
     * eng/English when the index is past the end of the list.
     */
    private void searchSubtitleOnline() {
        MovieInfo movieInfo = new MovieInfo();
        movieInfo.setFrom(sourceType);
        movieInfo.setTitle(playerData.getName());
        movieInfo.setMType(playerData.getType());
        movieInfo.setImdbId(playerData.getImdbId());
        if (!TextUtils.isEmpty(playerData.getYear())) {
            if (playerData.getYear().contains("-")) {
                String[] arr = playerData.getYear().split("-");
                movieInfo.setYear(arr[0]);
            } else {
                movieInfo.setYear(playerData.getYear());
            }
        }
        String languageCode, country;
        ArrayList<Language> languages = AppUtils.Companion.getLanguages(getApplicationContext());
        if (languages != null && languages.size() > playerData.getIndexLanguage()) {
            languageCode = languages.get(playerData.getIndexLanguage()).getLang_code_3();
            country = languages.get(playerData.getIndexLanguage()).getCountry();
        } else {
            languageCode = "eng";
            country = "English";
        }
        movieInfo.setLanguageId(languageCode);
        movieInfo.setCountryName(country);
        // Season and episode are sent only for type 1 content.
        if (playerData.getType() == 1) {
            movieInfo.setSeason(playerData.getCurrentSeason());
            movieInfo.setEpisode(playerData.getCurrentEpisode());
        }
        showLoadingDialog();
        searchSubtitles(movieInfo);
    }

    /**
     * Adds an empty AdView to the container now and loads it after layout; the listener only
     * forwards to the superclass.
     */
    private void loadBannerAd() {
        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        bannerContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        bannerAdView.setLayoutParams(lp);
        bannerContainer.addView(bannerAdView);
        // The adaptive banner size needs the container width, so load once it is laid out
        bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag makes this run once although the listener stays registered.
                if (!bannerLoaded) {
                    bannerLoaded = true;
                    bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                    bannerAdView.setAdSize(getBannerAdSize());
                    bannerAdView.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Scans all captions for the first whose shifted window contains the position; both bounds are
     * inclusive. Example: offset -1 shows a caption timed 5000..7000 ms from 4000 to 7000 ms. No
     * match hides the box.
     */
    private void updateCurrentSubtitle() {
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            for (Caption caption : parsedSubtitles.captions.values()) {
                if (currentPosition >= (caption.start + (subtitleOffset * 1000))
                        && currentPosition <= (caption.end + (subtitleOffset * 1000))) {
                    showSubtitle(caption);
                    return;
                }
            }
            showSubtitle(null);
        }
    }

    /**
     * Reloads the current subtitle file after a rebuild; for a local video with no file loaded yet
     * it takes the "sub_path" extra.
     */
    private void loadSubtitleFile() {
        if (subtitleFile == null) {
            if (sourceType.equals("local") && !TextUtils.isEmpty(subtitlePath)) {
                subtitleFile = new File(subtitlePath);
                loadSubtitleFromPath(subtitleFile.getAbsolutePath(), subtitleEncoding);
            }
        } else {
            loadSubtitleFromPath(subtitleFile.getAbsolutePath(), subtitleEncoding);
        }
    }

    /**
     * Loaded once in onCreate and shown by onBackPressed; closing it finishes the activity and
     * showing it pauses playback. When loading fails the field stays null and back exits directly.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd adInstance) {
                interstitialAd = adInstance;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.getPlayWhenReady()) {
                                    player.setPlayWhenReady(false);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Reads the size index with the same phone and TV defaults as the size dialog and applies that
     * entry in sp.
     */
    private void applySubtitleSize() {
        int indexSelected = AppUtils.Companion.isTv(getApplicationContext())
                ? (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_subtitle_size", 18)
                : (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_subtitle_size", 11);
        String[] arr = getResources().getStringArray(R.array.subtitle_size);
        if (tvSubtitle != null) {
            tvSubtitle.setTextSize(Integer.parseInt(arr[indexSelected]));
        }
    }

    /**
     * Saves the lock flag, hides the controls at once and shows only the unlock button for 3 s; on
     * TV the button takes focus.
     */
    private void lockControls() {
        PreferenceHelper.Companion.put(getApplicationContext(), "key_lock", Boolean.TRUE);
        imgLocked.setVisibility(View.VISIBLE);
        if (AppUtils.Companion.isTv(getApplicationContext())) {
            imgLocked.requestFocus();
        }
        scheduleHideControls(0);
        if (imgLocked != null && hideLockRunnable != null) {
            imgLocked.removeCallbacks(hideLockRunnable);
        }
        imgLocked.postDelayed(hideLockRunnable, 3000);
    }

    /**
     * Clears the flag and hides the unlock button; the controls stay hidden until the next tap.
     */
    private void unlockControls() {
        PreferenceHelper.Companion.put(getApplicationContext(), "key_lock", Boolean.FALSE);
        imgLocked.setVisibility(View.GONE);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Logs the button name as a "Player_button_click" analytics event when analytics is available.
     */
    private void logButtonClick(String buttonName) {
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("event_name", buttonName);
            analytics.logEvent("Player_button_click", params);
        }
    }

    /**
     * Called from onEvents on playback-state and play-when-ready changes, so the icon and
     * description follow isPlaying.
     */
    private void updatePlayButton() {
        if (imgPlay != null) {
            if (isPlaying()) {
                imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                imgPlay.setContentDescription(getResources().getString(R.string.exo_controls_pause_description));
            } else {
                imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                imgPlay.setContentDescription(getResources().getString(R.string.exo_controls_play_description));
            }
        }
    }

    /**
     * Builds showAnimator and hideAnimator, each 150 ms: a linear fade plus slides of the top bar
     * up by one bar height and of the bottom bar and time bar down. Views hidden by a fade-out
     * become VISIBLE again only when the fade-in ends, and controlsVisible flips when each set
     * ends.
     */
    private void setupControlAnimations() {
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.addUpdateListener(valueAnimator -> applyHideAlpha(valueAnimator));
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideSystemBars();
                timeBar.hideScrubber(150L);
                vTimebar.setVisibility(View.GONE);
                if (centerControls != null) {
                    centerControls.setVisibility(View.GONE);
                }
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(valueAnimator -> applyShowAlpha(valueAnimator));
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showSystemBars();
                timeBar.showScrubber(100L);
                vTimebar.setVisibility(View.VISIBLE);
                if (centerControls != null) {
                    centerControls.setVisibility(View.VISIBLE);
                }
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Slide distances come from the ExoPlayer styled control dimensions; the time bar moves by
        // the bottom bar height minus the progress bar height.
        timeBarOffset = getResources().getDimension(R.dimen.exo_styled_bottom_bar_height) - getResources().getDimension(R.dimen.exo_styled_progress_bar_height);
        bottomBarHeight = getResources().getDimension(R.dimen.exo_styled_bottom_bar_height);
        progressBarOffset = getResources().getDimension(R.dimen.exo_styled_bottom_bar_height) - getResources().getDimension(R.dimen.exo_styled_progress_bar_height);

        AnimatorSet hideControlAnimatorSet = new AnimatorSet();
        hideControlAnimatorSet.setDuration(150L);
        hideControlAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        hideControlAnimatorSet.play(createTranslationAnimator(timeBarOffset, bottomBarHeight, vTimebar));

        showAnimator = new AnimatorSet();
        showAnimator.setDuration(150L);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On TV the play button takes focus when the controls appear, so D-pad navigation
                // starts there.
                controlsVisible = true;
                if (AppUtils.Companion.isTv(getApplicationContext())) {
                    imgPlay.requestFocus();
                }
            }
        });
        showAnimator.play(fadeInAnimator).with(createTranslationAnimator(-bottomBarHeight, 0.0F, topBar)).with(createTranslationAnimator(progressBarOffset, 0.0F, vTimebar)).with(createTranslationAnimator(bottomBarHeight, 0.0F, bottomBar));
        hideAnimator = new AnimatorSet();
        hideAnimator.setDuration(150L);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlsVisible = false;
            }
        });
        hideAnimator.play(fadeOutAnimator).with(createTranslationAnimator(0.0F, -bottomBarHeight, topBar)).with(createTranslationAnimator(0.0F, progressBarOffset, vTimebar)).with(createTranslationAnimator(0.0F, bottomBarHeight, bottomBar));
    }

    /**
     * Refreshes the position text (only when it changed) and the time bar, then reschedules
     * itself. While playing, the delay aims at the next whole second of media time divided by the
     * speed and clamped to 200..1000 ms. Paused but loaded, it polls every second; ended or idle
     * stops the loop until a player event calls it again.
     */
    private void updatePosition() {
        long position = 0L;
        long bufferedPosition;
        if (player != null) {
            position = player.getContentPosition();
            bufferedPosition = player.getContentBufferedPosition();
        } else {
            bufferedPosition = 0L;
        }
        boolean positionChanged = position != lastPositionMs;
        lastPositionMs = position;
        lastBufferedPositionMs = bufferedPosition;
        if (positionView != null && positionChanged) {
            positionView.setText(Util.getStringForTime(timeBuilder, timeFormatter, position));
        }

        if (timeBar != null) {
            timeBar.setPosition(position);
            timeBar.setBufferedPosition(bufferedPosition);
        }

        positionHandler.removeCallbacks(positionUpdater);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (player != null && player.isPlaying()) {
            // Schedule the next update close to the next full second of playback
            long delayMs = Math.min(timeBar != null ? timeBar.getPreferredUpdateDelay() : MAX_UPDATE_INTERVAL_MS,
                    MAX_UPDATE_INTERVAL_MS - position % MAX_UPDATE_INTERVAL_MS);
            float playbackSpeed = player.getPlaybackParameters().speed;
            long nextDelayMs = Util.constrainValue(playbackSpeed > 0 ? (long) (delayMs / playbackSpeed) : MAX_UPDATE_INTERVAL_MS,
                    MIN_UPDATE_INTERVAL_MS, MAX_UPDATE_INTERVAL_MS);
            positionHandler.postDelayed(positionUpdater, nextDelayMs);
        } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
            positionHandler.postDelayed(positionUpdater, MAX_UPDATE_INTERVAL_MS);
        }
    }

    /**
     * Captures play-when-ready and the non-negative content position for the next build or saved
     * state.
     */
    private void saveResumeState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            resumePosition = Math.max(0L, player.getContentPosition());
        }
    }

    /**
     * The first item is always the current path, with its video id and title when they are known.
     * For a local file opened from a playlist, the playlist entries after the current video
     * follow, each with its video id and title. If the current video is not in the playlist,
     * index 0 is assumed and the queue continues from the second entry.
     */
    private List<MediaItem> buildMediaItems() {
        mediaItems = new ArrayList<>();
        MediaItem.Builder firstItem = new MediaItem.Builder()
                .setUri(getMediaUri());
        if (!TextUtils.isEmpty(videoId)) {
            firstItem.setMediaId(videoId).setMediaMetadata(new MediaMetadata.Builder().setTitle(title).build());
        }
        mediaItems.add(firstItem.build());
        if (!TextUtils.isEmpty(sourceType) && sourceType.equalsIgnoreCase("local")) {
            if (playlistId != -1) {
                ArrayList<PlaylistItem> items = playlistDatabase.getPlaylistItemsById(playlistId);
                if (items != null && items.size() > 0) {
                    int selectedIndex = 0;
                    for (int i = 0; i < items.size(); i++) {
                        // Ids are compared ignoring case; a null videoId matches no entry.
                        if (items.get(i).getVideoId().equalsIgnoreCase(videoId)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    // Queue the playlist entries that follow the current video
                    if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        for (int i = selectedIndex + 1; i < items.size(); i++) {
                            PlaylistItem item = items.get(i);
                            Uri uri = parseUri(item.getVideoPath());
                            MediaMetadata mediaMetadata = new MediaMetadata.Builder()
                                    .setTitle(item.getVideoName())
                                    .build();
                            MediaItem queuedItem = new MediaItem.Builder()
                                    .setMediaId(item.getVideoId())
                                    .setMediaMetadata(mediaMetadata)
                                    .setUri(uri)
                                    .build();
                            mediaItems.add(queuedItem);
                        }
                    }
                }
            }
        }
        return mediaItems;
    }

    /**
     * The result returns to onActivityResult under request code 111 and is read by
     * loadSubtitleUri.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 111);
    }

    /**
     * Called from onEvents on timeline changes and position discontinuities.
     */
    private void updateDuration() {
        if (player != null) {
            long duration = player.getDuration();
            if (durationView != null) {
                durationView.setText(Util.getStringForTime(timeBuilder, timeFormatter, duration));
            }
            if (timeBar != null) {
                timeBar.setDuration(duration);
            }
        }
    }

    /**
     * For each item from the intent, a stored download replaces the id, Uri, cache key, MIME type
     * and stream keys, and its key set id goes into the DRM configuration, so downloaded items
     * play from the download. checkNotNull throws for an item without localConfiguration.
     */
    private static List<MediaItem> buildMediaItemsFromIntent(Intent intent, DownloadTracker downloadTracker) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItem item : IntentDownloads.createMediaItems(intent)) {
            @Nullable DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.localConfiguration).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                builder.setMediaId(downloadRequest.id).setUri(downloadRequest.uri).setCustomCacheKey(downloadRequest.customCacheKey).setMimeType(downloadRequest.mimeType).setStreamKeys(downloadRequest.streamKeys);
                MediaItem.DrmConfiguration drmConfiguration = item.localConfiguration.drmConfiguration;
                if (drmConfiguration != null) {
                    builder.setDrmConfiguration(drmConfiguration.buildUpon().setKeySetId(downloadRequest.keySetId).build());
                }
                mediaItems.add(builder.build());
                continue;
            }
            mediaItems.add(item);
        }
        return mediaItems;
    }

    /**
     * From Android 13 registerReceiver takes an explicit export flag; older versions use the plain
     * call. onDestroy unregisters the receiver.
     */
    @SuppressLint("WrongConstant")
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    /**
     * Copies the player's parameters so the next player and the saved state get them.
     */
    private void saveTrackSelection() {
        if (player != null) {
            trackSelectionParams = (DefaultTrackSelector.Parameters) player.getTrackSelectionParameters();
        }
    }

    /**
     * MIME type from the URL ending: .mpd DASH, .m3u8 HLS, anything else mp4. The cast starts at
     * lastPositionMs, and a thumbnail is attached only when one is known.
     */
    private pl.droidsonroids.casty.MediaData buildCastMediaInfo(String mediaUrl, String finalSubtitleUrl) {
        String mimeType;
        if (mediaUrl.endsWith(".mpd")) {
            mimeType = MIME_DASH;
        } else if (mediaUrl.endsWith(".m3u8")) {
            mimeType = MIME_HLS;
        } else {
            mimeType = "application/mp4";
        }

        pl.droidsonroids.casty.MediaData.Builder builder = new pl.droidsonroids.casty.MediaData.Builder(mediaUrl)
                .setStreamType(1)
                .setContentType(mimeType)
                .setMediaType(1)
                .setSubtitleUrl(finalSubtitleUrl)
                .setPosition(lastPositionMs)
                .setTitle("AOE Player")
                .setSubtitle("AOE Player");
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            builder.addPhotoUrl(thumbnailUrl);
        }
        return builder.build();
    }

    /**
     * Releases the ads loader and clears the overlay views it may have added.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * Uploads the prepared subtitle file and casts path with the returned URL; any earlier upload
     * is cancelled first, and on error nothing is cast.
     */
    private void castFile(File file) {
        if (uploadSubTask != null) {
            uploadSubTask.cancel();
        }
        uploadSubTask = new UploadSubTask();
        uploadSubTask.setCallback(new UploadCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onUploaded(@NonNull String url) {
                castMedia(path, url);
            }
        });
        uploadSubTask.uploadSub(file);
    }

    /**
     * The swipe label and seek texts stay 800 ms after a gesture or key seek ends; each call
     * restarts the delay.
     */
    private void scheduleLabelHide() {
        labelHandler.removeCallbacks(hideLabelRunnable);
        labelHandler.postDelayed(hideLabelRunnable, 800);
    }

    private void hideSeekLabels() {
        if (vLabelAction != null) {
            vLabelAction.setVisibility(View.GONE);
        }
        if (tvTimeSeekTo != null) {
            tvTimeSeekTo.setVisibility(View.GONE);
        }
        if (tvTimeSeek != null) {
            tvTimeSeek.setVisibility(View.GONE);
        }
    }

    /**
     * Keep-screen-on follows playback, so the screen may sleep while paused.
     */
    private void pausePlayer(Player player) {
        player.pause();
        root.setKeepScreenOn(false);
    }

    /**
     * An idle player is prepared again and an ended one rewinds to the default position of the
     * current item (C.TIME_UNSET) before play.
     */
    private void resumePlayer(Player player) {
        int state = player.getPlaybackState();
        if (state == Player.STATE_IDLE) {
            player.prepare();
        } else if (state == Player.STATE_ENDED) {
            seekPlayer(player, player.getCurrentMediaItemIndex(), C.TIME_UNSET);
        }
        player.play();
        root.setKeepScreenOn(true);
    }

    /**
     * Cycles fit, fixed height (shown as STRETCH), fixed width (CROP), zoom (100%) and back to
     * fit; saves the new mode and flashes its name in tvToast. The seek texts are hidden first so
     * the two labels do not overlap.
     */
    private void cycleResizeMode() {
        int resizeMode = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "resize_mode", 0);
        if (playerView != null) {
            if (tvTimeSeek != null && tvTimeSeek.getVisibility() == View.VISIBLE) {
                tvTimeSeek.setVisibility(View.INVISIBLE);
            }
            if (tvTimeSeekTo != null && tvTimeSeekTo.getVisibility() == View.VISIBLE) {
                tvTimeSeekTo.setVisibility(View.INVISIBLE);
            }
            tvToast.setVisibility(View.VISIBLE);
            if (resizeMode == 0) {
                resizeMode = 1;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                tvToast.setText("STRETCH");
            } else if (resizeMode == 1) {
                resizeMode = 2;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                tvToast.setText("CROP");
            } else if (resizeMode == 2) {
                resizeMode = 3;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                tvToast.setText("100%");
            } else if (resizeMode == 3) {
                resizeMode = 0;
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                tvToast.setText("FIT TO SCREEN");
            }
            PreferenceHelper.Companion.put(getApplicationContext(), "resize_mode", resizeMode);
            scheduleToastHide();
        }
    }

    /**
     * The banner container shows while paused and hides on resume.
     */
    private void togglePlayback(Player player) {
        if (player != null) {
            int state = player.getPlaybackState();
            boolean isPlaying = state != Player.STATE_IDLE
                    && state != Player.STATE_ENDED
                    && player.getPlayWhenReady();
            if (isPlaying) {
                pausePlayer(player);
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            } else {
                resumePlayer(player);
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels the previous read, reads the file on SubtitleFileReader's job and parses in its
     * callback. The parser follows the extension: "ass", "vtt", else SRT. Example: movie.en.vtt
     * has extension "vtt" and uses FormatVTT, while movie.txt falls through to SRT. A parse
     * exception keeps the old captions.
     */
    private void loadSubtitleFromPath(String subtitlePath, String subtitleEncoding) {
        if (subtitleJob != null) {
            subtitleJob.cancel(new CancellationException());
        }
        SubtitleFileReader subtitleWorker = new SubtitleFileReader(subtitlePath, subtitleEncoding);
        subtitleWorker.setCallback(new SubtitleStreamCallback() {
            @Override
            public void onStreamReady(InputStream subStream, String encoding) {
                try {
                    String ext = FilenameUtils.getExtension(new File(subtitlePath).getName());
                    TimedTextFileFormat parser;
                    if (ext.contains("ass")) {
                        parser = new FormatASS();
                    } else if (ext.contains("vtt")) {
                        parser = new FormatVTT();
                    } else {
                        parser = new FormatSRT();
                    }
                    parsedSubtitles = parser.parseFile(subtitleFileName, subStream, encoding);
                    if (subtitleHandler != null && subtitleDisplayRunnable != null) {
                        subtitleHandler.removeCallbacks(subtitleDisplayRunnable);
                    }
                    subtitleHandler.post(subtitleDisplayRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        subtitleJob = subtitleWorker.start();
    }

    /**
     * Opens the app details page of the system download provider; if no activity handles that, the
     * general app list opens instead.
     */
    private void openDownloadSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    /**
     * Cancels any earlier Uri load and starts a new one on the thread pool; the loader's callback
     * passes the stream and the encoding it guessed to parseSubtitleStream.
     */
    private void loadSubtitleUri(Uri uri, String encoding) {
        if (subtitleFileTask != null) {
            subtitleFileTask.cancel(true);
        }
        subtitleFileTask = new SubtitleFileLoader(getApplicationContext(), uri, encoding);
        subtitleFileTask.setCallback((subStream, guessedEncoding) -> parseSubtitleStream(uri, subStream, guessedEncoding));
        subtitleFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes title and resume position from the anime data; readIntent runs before the player
     * exists, so the seek usually happens later through resumePosition.
     */
    private void restoreAnimeState() {
        if (animeData != null) {
            title = animeData.getName();
            tvTitle.setText(animeData.getName() + " - " + animeData.getCurrentEpisode());
            resumePosition = animeData.getCurrentPosition();
            if (player != null) {
                player.seekTo(resumePosition);
            }
        }
    }

    /**
     * Saves the playback point by source: local files go to the recent-local store with
     * lastPositionMs and duration, the three provider sources update their player data, and the
     * anime source stores its position. Each replaces the previous saver after cancelling or
     * releasing it. The player must be non-null.
     */
    private void saveProgress() {
        if (sourceType.equals("local")) {
            if (localRecorder != null) {
                localRecorder.cancel();
            }
            RecentLocal recentLocal = new RecentLocal();
            recentLocal.setId(videoId);
            recentLocal.setName(title);
            recentLocal.setPath(path);
            recentLocal.setSize(fileSize);
            recentLocal.setCurrentPos(String.valueOf(lastPositionMs));
            recentLocal.setDuration(String.valueOf(player.getDuration()));
            localRecorder = new RecentLocalSaver(recentLocal, getApplicationContext());
            localRecorder.save();
        } else if (sourceType.equals("new_filmplus_content")
                || sourceType.equals("new_nova_content") || sourceType.equals("super_bee_content")) {
            if (contentRecorder != null) {
                contentRecorder.cancel();
            }
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            if (playerData != null) {
                playerData.setCurrentDuration(currentPosition);
                playerData.setCountDuration(duration);
                contentRecorder = new RecentPlayerSaver(sourceType, playerData, getApplicationContext());
                contentRecorder.save();
            }
        } else if (sourceType.equals("tea_anime_content")) {
            if (animeRecorder != null) {
                animeRecorder.release();
            }
            long currentPosition = player.getCurrentPosition();
            if (animeData != null) {
                animeData.setCurrentPosition(currentPosition);
                animeRecorder = new RecentAnimeUpdater(animeData, getApplicationContext());
                animeRecorder.publishRecentAnime();
            }
        }
    }

    /**
     * For series (type 1) the title becomes "name-SxE", for example "Show-2x5". The position seeks
     * only if a player exists; otherwise resumePosition carries it to the next build.
     */
    private void restorePlayerState() {
        if (playerData.getType() == 1) {
            title = playerData.getName()
                    .concat("-")
                    .concat(String.valueOf(playerData.getCurrentSeason())).concat("x")
                    .concat(String.valueOf(playerData.getCurrentEpisode()));
        } else {
            title = playerData.getName();
        }
        tvTitle.setText(title);
        thumbnailUrl = playerData.getThumbnail();
        resumePosition = playerData.getCurrentDuration();
        if (player != null) {
            player.seekTo(resumePosition);
        }
    }

    /**
     * Shows a seek preview without seeking: target = base position + 1 s per 20 px of horizontal
     * travel, clamped to 0..duration, stored in the enum for onTouchGesture to commit on
     * finger-up.
     */
    private void seekByGesture(float firstX, float secondX) {
        if (controlsVisible) {
            scheduleHideControls(0);
        }
        long duration = 0;

        if (player != null) {
            if (seekBasePosition == 0L) {
                seekBasePosition = player.getCurrentPosition();
            }
            duration = player.getDuration();
        }

        if (tvToast != null && tvToast.getVisibility() == View.VISIBLE) {
            tvToast.setVisibility(View.INVISIBLE);
        }
        tvTimeSeek.setVisibility(View.VISIBLE);
        tvTimeSeekTo.setVisibility(View.VISIBLE);
        // One second of seek for every 20 pixels of horizontal swipe
        long deltaMs = ((int) ((secondX - firstX) / 20)) * 1000;
        // Example: base 60000 ms and a 250 px left swipe give -12 s (truncated from -12.5), so the
        // target is 48000 ms.
        long newPosition = (seekBasePosition + deltaMs) >= 0 ? (seekBasePosition + deltaMs) : 0;
        newPosition = newPosition <= duration ? newPosition : duration;
        tvTimeSeekTo.setText(AppUtils.Companion.formatTime((int) newPosition).replace("+", ""));
        tvTimeSeek.setText("[" + AppUtils.Companion.formatTime((int) deltaMs) + "]");
        gestureMode.setPendingSeekPosition(newPosition);
    }

    /**
     * Adaptive banner width in dp = container width, or window width if the container has not been
     * laid out, divided by density. Example: 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getBannerAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
            float widthPixels = bannerContainer.getWidth();
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    /**
     * Each press adds 10 s to a target measured from the base captured at the first press; the
     * seek is committed on key-up in dispatchKeyEvent. Example: base 30000 ms and three presses
     * give 60000 ms, clamped to the duration.
     */
    private void seekForward() {
        if (player != null) {
            try {
                boolean isScreenLocked = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE);
                if (!isScreenLocked && ++forwardSeekSteps < player.getDuration()) {
                    if (seekBasePosition == 0L) {
                        seekBasePosition = player.getCurrentPosition();
                    }
                    long endTime = player.getDuration();
                    if (tvToast != null && tvToast.getVisibility() == View.VISIBLE) {
                        tvToast.setVisibility(View.INVISIBLE);
                    }
                    tvTimeSeekTo.setVisibility(View.VISIBLE);
                    tvTimeSeek.setVisibility(View.VISIBLE);
                    long seekAmount = forwardSeekSteps * 10 * 1000;
                    long newPosition = (seekBasePosition + seekAmount) >= 0 ? (seekBasePosition + seekAmount) : 0;
                    newPosition = newPosition <= endTime ? newPosition : endTime;
                    tvTimeSeekTo.setText(AppUtils.Companion.formatTime((int) newPosition).replace("+", ""));
                    tvTimeSeek.setText("[" + AppUtils.Companion.formatTime((int) seekAmount) + "]");
                    gestureMode = GestureMode.SEEK;
                    gestureMode.setPendingSeekPosition(newPosition);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reuses one IMA loader across items and points it at the current player.
     */
    private AdsLoader createAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        if (adsLoader == null) {
            adsLoader = new ImaAdsLoader.Builder(this).build();
        }
        adsLoader.setPlayer(player);
        return adsLoader;
    }

    /**
     * Mirror of seekForward with a count going negative; the target floors at 0. Example: base
     * 25000 ms and three presses give -30 s, so the target is 0.
     */
    private void seekBackward() {
        boolean isScreenLocked = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE);
        if (isScreenLocked) {
            return;
        }
        backwardSeekSteps--;
        long endTime;
        if (player != null) {
            if (seekBasePosition == 0L) {
                seekBasePosition = player.getCurrentPosition();
            }
            endTime = player.getDuration();
        } else {
            endTime = 0;
        }

        if (tvToast != null && tvToast.getVisibility() == View.VISIBLE) {
            tvToast.setVisibility(View.INVISIBLE);
        }
        tvTimeSeek.setVisibility(View.VISIBLE);
        tvTimeSeekTo.setVisibility(View.VISIBLE);
        long seekAmount = backwardSeekSteps * 10 * 1000;
        long newPosition = (seekBasePosition + seekAmount) >= 0 ? (seekBasePosition + seekAmount) : 0;
        newPosition = (newPosition <= endTime) ? newPosition : endTime;
        tvTimeSeekTo.setText(AppUtils.Companion.formatTime((int) newPosition).replace("+", ""));
        tvTimeSeek.setText("[" + AppUtils.Companion.formatTime((int) seekAmount) + "]");
        gestureMode = GestureMode.SEEK;
        gestureMode.setPendingSeekPosition(newPosition);
    }

    /**
     * Reads the first row of the provider chosen by sourceType into playerData, with episode
     * fields only for type 1, then restores title and position and downloads an http subtitle link
     * unless a subtitle file is already loaded. readIntent calls it only for the three provider
     * sources, so the Uri is set.
     */
    private void loadFromProvider() {
        final String PROJECTION[] = new String[]{
                "movieID", "urlPlay", "name", "year", "cover", "episode_id",
                "currentEpisode", "count_episode", "currentDuration",
                "thumbnail", "type", "currentSeason",
                "count_season", "countDuration", "cookie", "imdbId", "subUrl",
                "subEncoding", "referer", "indexLanguage"
        };

        ContentResolver cr = getContentResolver();
        Uri uri = null;
        if (sourceType.equals("new_filmplus_content")) {
            uri = PlayDataContract.INSTANCE.getCONTENT_URI_FILMPLUS();
        } else if (sourceType.equals("new_nova_content")) {
            uri = PlayDataContract.INSTANCE.getCONTENT_URI_NOVATV();
        } else if (sourceType.equals("super_bee_content")) {
            uri = PlayDataContract.INSTANCE.getCONTENT_URI_BEE();
        }

        Cursor cursor = cr.query(uri, PROJECTION, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String movieID = cursor.getString(cursor.getColumnIndexOrThrow("movieID"));
            String urlPlay = cursor.getString(cursor.getColumnIndexOrThrow("urlPlay"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String year = cursor.getString(cursor.getColumnIndexOrThrow("year"));
            String cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));

            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            String imdbId = cursor.getString(cursor.getColumnIndexOrThrow("imdbId"));
            playerData = new DataPlayer();
            playerData.setMMovieId(movieID);
            playerData.setUrlPlay(urlPlay);
            playerData.setName(name);
            playerData.setYear(year);
            playerData.setCover(cover);
            playerData.setType(type);
            if (!TextUtils.isEmpty(imdbId)) {
                playerData.setImdbId(imdbId);
            }
            if (type == 1) {
                String episode_id = cursor.getString(cursor.getColumnIndexOrThrow("episode_id"));
                int currentEpisode = cursor.getInt(cursor.getColumnIndexOrThrow("currentEpisode"));
                int count_episode = cursor.getInt(cursor.getColumnIndexOrThrow("count_episode"));
                int currentSeason = cursor.getInt(cursor.getColumnIndexOrThrow("currentSeason"));
                int count_season = cursor.getInt(cursor.getColumnIndexOrThrow("count_season"));
                playerData.setEpisode_id(episode_id);
                playerData.setCurrentEpisode(currentEpisode);
                playerData.setCount_episode(count_episode);
                playerData.setCurrentSeason(currentSeason);
                playerData.setCount_season(count_season);
            }
            int currentDuration = cursor.getInt(cursor.getColumnIndexOrThrow("currentDuration"));
            String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
            int countDuration = cursor.getInt(cursor.getColumnIndexOrThrow("countDuration"));
            String cookie = cursor.getString(cursor.getColumnIndexOrThrow("cookie"));
            String subUrl = cursor.getString(cursor.getColumnIndexOrThrow("subUrl"));
            String subEncoding = cursor.getString(cursor.getColumnIndexOrThrow("subEncoding"));
            int indexLanguage = cursor.getInt(cursor.getColumnIndexOrThrow("indexLanguage"));
            playerData.setCurrentDuration(currentDuration);
            playerData.setThumbnail(thumbnail);
            playerData.setCountDuration(countDuration);
            playerData.setCookie(cookie);
            playerData.setSubUrl(subUrl);
            playerData.setSubEncoding(subEncoding);
            playerData.setIndexLanguage(indexLanguage);
            restorePlayerState();
            // A provider encoding overrides the default only when present.
            if (subtitleFile == null && !TextUtils.isEmpty(subUrl) && subUrl.startsWith("http")) {
                if (!TextUtils.isEmpty(subEncoding)) {
                    subtitleEncoding = subEncoding;
                }
                downloadSubtitle(subUrl);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the first anime row into animeData, restores title and position, and downloads an http
     * subtitle link unless a subtitle file is already loaded.
     */
    private void loadAnimeFromProvider() {
        ContentResolver cr = getContentResolver();
        final String PROJECTION[] = new String[]{
                "anime_id", "anime_link_play", "anime_link_subtitle", "anime_name",
                "anime_year", "anime_thumb", "anime_episode_current",
                "anime_episode_count", "anime_current_position",
                "anime_type", "referer"
        };

        Uri uri = AnimeDataContract.INSTANCE.getCONTENT_URI_ANIME();

        Cursor cursor = cr.query(uri, PROJECTION, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            long anime_id = cursor.getLong(cursor.getColumnIndexOrThrow("anime_id"));
            String linkPlay = cursor.getString(cursor.getColumnIndexOrThrow("anime_link_play"));
            String subUrl = cursor.getString(cursor.getColumnIndexOrThrow("anime_link_subtitle"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("anime_name"));
            int year = cursor.getInt(cursor.getColumnIndexOrThrow("anime_year"));
            String cover = cursor.getString(cursor.getColumnIndexOrThrow("anime_thumb"));
            int episodeCurrent = cursor.getInt(cursor.getColumnIndexOrThrow("anime_episode_current"));
            int episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("anime_episode_count"));
            long currentPosition = cursor.getLong(cursor.getColumnIndexOrThrow("anime_current_position"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("anime_type"));
            cursor.getString(cursor.getColumnIndexOrThrow("referer"));
            animeData = new DataAnime();
            animeData.setAnimeId(anime_id);
            animeData.setLinkPlay(linkPlay);
            animeData.setName(name);
            animeData.setYear(year);
            animeData.setThumb(cover);
            animeData.setCurrentEpisode(episodeCurrent);
            animeData.setCountEpisode(episodeCount);
            animeData.setCurrentPosition(currentPosition);
            animeData.setType(type);
            restoreAnimeState();
            if (subtitleFile == null && !TextUtils.isEmpty(subUrl) && subUrl.startsWith("http")) {
                downloadSubtitle(subUrl);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Seeks within the current item and refreshes the time views at once rather than waiting for
     * the next tick.
     */
    private void seekTo(Player player, long positionMs) {
        seekPlayer(player, player.getCurrentMediaItemIndex(), positionMs);
        updatePosition();
    }

    /**
     * Resolves a page link for source-2 results into a downloadable URL, then downloads it with
     * the result's encoding; on error nothing more happens.
     */
    private void fetchSubtitle() {
        subtitleSearchTask = new SubtitleUrlFetcher(selectedSubtitle.getUrl(), new SubtitleLinkCallback() {
            @Override
            public void onError() {
                if (subtitleSearchTask != null) {
                    subtitleSearchTask.cancel();
                }
            }

            @Override
            public void onSuccess(@NonNull String url) {
                selectedSubtitle.setUrl(url);
                if (subtitleSearchTask != null) {
                    subtitleSearchTask.cancel();
                }
                subtitleEncoding = selectedSubtitle.getEncoding();
                downloadSubtitle(url);
            }

        });
        subtitleSearchTask.start();
    }

    /**
     * Two launch forms: a "path" extra with source, name, size, video id and subtitle path, or a
     * data Uri whose source comes from EXTRA_TEXT or the "source" extra with an optional referer.
     * The referer fallback, title, subtitle reload and provider load then run in that order.
     */
    private void readIntent(Intent intent) {
        sourceType = "local";
        referer = "";
        path = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            sourceType = intent.getStringExtra("source");
            title = intent.getStringExtra("name");
            fileSize = intent.getStringExtra("size");
            videoId = intent.getStringExtra("video_id");
            subtitlePath = intent.getStringExtra("sub_path");
            if (!TextUtils.isEmpty(videoId)) {
                // A video with an id resumes from the position stored for it in the playlist
                // database.
                resumePosition = playlistDatabase.getVideoPosition(videoId);
            }
            if (sourceType.equalsIgnoreCase("local")) {
                playlistId = intent.getIntExtra("playlist_id", -1);
            }
        } else {
            Uri intentData = intent.getData();
            if (intentData != null) {
                path = intentData.toString();
                if (!TextUtils.isEmpty(path)) {
                    if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                        sourceType = intent.getStringExtra(Intent.EXTRA_TEXT);
                        referer = intent.getStringExtra("referer");
                    } else if (intent.hasExtra("source")) {
                        sourceType = intent.getStringExtra("source");
                        if (intent.hasExtra("referer")) {
                            referer = intent.getStringExtra("referer");
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                referer = AppUtils.Companion.getDomain(path);
                if (!TextUtils.isEmpty(referer)) {
                    referer = referer + "/";
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("Unknown");
        }

        loadSubtitleFile();
        if (sourceType.equals("new_filmplus_content")
                || sourceType.equals("new_nova_content") || sourceType.equals("super_bee_content")) {
            loadFromProvider();
        } else if (sourceType.equals("tea_anime_content")) {
            loadAnimeFromProvider();
        }
    }

    /**
     * Changes only the speed and keeps the other playback parameters.
     */
    private void setPlaybackSpeed(float multiplier) {
        Player player = this.player;
        if (player == null) {
            return;
        }
        player.setPlaybackParameters(player.getPlaybackParameters().withSpeed(multiplier));
    }

    /**
     * Resolves a non-http link on SubtitleLinkFetcher and continues in loadSubtitleFromUrl.
     */
    private void downloadSubtitleAsync(Subtitle selectedSubtitle) {
        subtitleDownloader = new SubtitleLinkFetcher();
        subtitleDownloader.fetchLink(s -> loadSubtitleFromUrl(s), selectedSubtitle);
    }

    /**
     * Reads the route button's drawable from the media-router theme, tints it white and hands the
     * button to Casty.
     */
    private void setupCastButton() {
        ContextThemeWrapper mediaRouteTheme = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);
        TypedArray a = mediaRouteTheme.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable mediaRouteDrawable = a.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        a.recycle();
        if (mediaRouteDrawable != null) {
            DrawableCompat.setTint(mediaRouteDrawable, getResources().getColor(android.R.color.white));
        }
        mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteDrawable);
        casty.setUpMediaRouteButton(mediaRouteButton);
    }

    private Uri getMediaUri() {
        if (path.startsWith("http")) {
            return Uri.parse(path);
        } else if (path.startsWith("file://")) {
            return Uri.parse(path);
        } else if (path.startsWith("content://")) {
            return Uri.parse(path);
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    /**
     * Applies the saved subtitle background color and alpha (0..1 scaled to 0..255, default 0.5
     * giving 127), text color and alpha, and style: 1 bold, 0 normal, anything else italic.
     */
    private void applySubtitleStyle() {
        ArrayList<String> background = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subtitle_background)));
        int index_bg = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_color_subtitle_background", 0);
        float alpha_bg = (Float) PreferenceHelper.Companion.get(getApplicationContext(), "percent_alpha_sub_background", 0.5f);
        vSub.setBackgroundColor(Color.parseColor(background.get(index_bg)));
        vSub.getBackground().setAlpha((int) (alpha_bg * 255));
        ArrayList<String> colors = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.color_code)));
        int colorIndex = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "index_color_subtitle", 0);
        float alpha_text = (Float) PreferenceHelper.Companion.get(getApplicationContext(), "percent_alpha_text_sub", 1f);
        tvSubtitle.setTextColor(Color.parseColor(colors.get(colorIndex)));
        tvSubtitle.setAlpha(alpha_text);
        int config = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "config_text_style", 0);
        if (config == 1) {
            tvSubtitle.setTypeface(null, Typeface.BOLD);
        } else if (config == 0) {
            tvSubtitle.setTypeface(null, Typeface.NORMAL);
        } else {
            tvSubtitle.setTypeface(null, Typeface.ITALIC);
        }
        applySubtitleSize();
    }

    private Uri parseUri(String path) {
        if (path.startsWith("http")) {
            return Uri.parse(path);
        } else if (path.startsWith("file://")) {
            return Uri.parse(path);
        } else if (path.startsWith("content://")) {
            return Uri.parse(path);
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    /**
     * Results are added on the UI thread; an open list refreshes, otherwise the list opens. An
     * error only closes the loading dialog.
     */
    private void searchSubtitles(MovieInfo movieInfo) {
        if (subtitles != null) {
            subtitles.clear();
        }
        subtitleFetcher = new GetSubTask(movieInfo, new SubtitleSearchCallback() {
            @Override
            public void onResult(@NonNull ArrayList<Subtitle> results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (results != null) {
                            subtitles.addAll(results);
                        }
                        if (subtitleAdapter != null && subtitleListDialog != null && subtitleListDialog.isShowing()) {
                            subtitleAdapter.notifyDataSetChanged();
                        } else {
                            showSubtitleList();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
        subtitleFetcher.execute();
    }

    /**
     * A negative window brightness means follow the system, so the system setting 0..255 is read
     * and scaled to 0..1. The saved brightness_data percentage, defaulting to the current level,
     * is applied to the window, and 0 or below sets brightness 0.
     */
    private void initAudioAndBrightness() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        windowParams = getWindow().getAttributes();
        float screenBrightness = windowParams.screenBrightness;
        if (screenBrightness < 0) {
            screenBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
        }
        float brightness = screenBrightness * 100.0F;
        float currentBrightness = (Float) PreferenceHelper.Companion.get(getApplicationContext(), "brightness_data", brightness);
        if (currentBrightness > 0) {
            windowParams.screenBrightness = (currentBrightness) / 100;
        } else {
            windowParams.screenBrightness = 0f;
        }
        getWindow().setAttributes(windowParams);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Example: "tt1-1x2" with fromType 1 searches IMDb id tt1, type 1, season 1, episode 2. A
     * title with its own dash, such as "Spider-Man", is split at the first dash and searched as
     * "Spider" with type 1.
     */
    private void searchSubtitlesByQuery(String query, int fromType) {
        showLoadingDialog();
        MovieInfo movieInfo = new MovieInfo();
        // A query like "name-1x2" searches for season 1, episode 2
        if (query.contains("-")) {
            movieInfo.setMType(1);
            String[] splitQuery = query.split("-");
            if (splitQuery.length > 0) {
                if (fromType == 1) {
                    movieInfo.setImdbId(splitQuery[0].trim());
                } else {
                    movieInfo.setTitle(splitQuery[0].trim());
                }
            }
            if (splitQuery.length > 1) {
                String seasonEpisodePart = splitQuery[1];
                // Numbers that fail to parse, such as "1xA", leave season and episode unset but
                // keep type 1.
                if (seasonEpisodePart.contains("x")) {
                    String[] seasonEpisode = seasonEpisodePart.split("x");
                    if (seasonEpisode.length > 1) {
                        try {
                            int season = Integer.parseInt(seasonEpisode[0].trim());
                            int episode = Integer.parseInt(seasonEpisode[1].trim());
                            movieInfo.setSeason(season);
                            movieInfo.setEpisode(episode);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        } else {
            if (fromType == 1) {
                movieInfo.setImdbId(query);
            } else {
                movieInfo.setTitle(query);
            }
            movieInfo.setMType(0);
        }
        String languageCode, country;
        ArrayList<Language> languages = AppUtils.Companion.getLanguages(getApplicationContext());
        // Uses the saved language index, falling back to eng/English when the index is past the
        // end of the list; the search is always marked local.
        int current = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "language_subtitle_index_save", 23);
        if (languages != null && languages.size() > current) {
            languageCode = languages.get(current).getLang_code_3();
            country = languages.get(current).getCountry();
        } else {
            languageCode = "eng";
            country = "English";
        }
        movieInfo.setLanguageId(languageCode);
        movieInfo.setCountryName(country);
        movieInfo.setFrom("local");
        searchSubtitles(movieInfo);
    }

    /**
     * Cast is set up only on non-TV devices and outside television UI mode; a RuntimeException
     * from setup leaves casting off without closing the screen.
     */
    private void setupCast() {
        if (!AppUtils.Companion.isTv(getApplicationContext())) {
            try {
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                if (uiModeManager != null && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    casty = pl.droidsonroids.casty.Casty.create(new WeakReference<>(this)).withMiniController();
                    setupCastButton();
                    casty.setOnConnectChangeListener(new pl.droidsonroids.casty.Casty.OnConnectChangeListener() {
                        @Override
                        public void onConnected() {
                            onCastConnected();
                        }

                        @Override
                        public void onDisconnected() {

                        }
                    });
                }
            } catch (RuntimeException ignored) {

            }
        } else {
            if (mediaRouteButton != null) {
                mediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a subtitle file, it is prepared and uploaded first and the cast starts from the upload
     * callback; without one the video is cast with no subtitle.
     */
    private void onCastConnected() {
        if (subtitleFile != null) {
            if (castSubtitleTask != null) {
                castSubtitleTask.cancel();
            }
            castSubtitleTask = new CastSubtitleTask(getApplicationContext());
            castSubtitleTask.setCallback(new FileReadyCallback() {
                @Override
                public void onFileReady(@NonNull File outFile) {
                    castFile(outFile);
                }
            });
            castSubtitleTask.prepare(subtitleFile);
        } else {
            castMedia(path, "");
        }
    }

    /**
     * Playing means loaded, not ended and set to play when ready, which can be true while
     * buffering.
     */
    private boolean isPlaying() {
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    /**
     * The show runnable is removed before posting so a pending show cannot undo this hide.
     */
    private void hideSystemBars() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        systemUiHandler.removeCallbacks(showSystemUiRunnable);
        systemUiHandler.post(hideSystemUiRunnable);
    }

    @SuppressLint("InlinedApi")
    private void showSystemBars() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        systemUiHandler.removeCallbacks(hideSystemUiRunnable);
        systemUiHandler.post(showSystemUiRunnable);
    }

    /**
     * @return Whether initialization was successful.
     */
    protected boolean initializePlayer() {
        // Builds a player only when none exists: reads the intent, makes the data source with the
        // referer, builds the queue and applies track selection, loop mode and auto-play. In every
        // case it then sets the resume position and media list and prepares. An empty queue
        // returns false before any player is built.
        if (player == null) {
            readIntent(getIntent());
            dataSourceFactory = DownloadUtil.getDataSourceFactory(this, referer);
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return false;
            }
            RenderersFactory renderersFactory = DownloadUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(this);
            lastTracks = Tracks.EMPTY;
            player = new ExoPlayer.Builder(this)
                    .setRenderersFactory(renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            if ((Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "config_is_loop", Boolean.FALSE)) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            player.setTrackSelectionParameters(trackSelectionParams);
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(autoPlay);
            playerView.setPlayer(player);
        }
        // seekTo on the still-empty player stores the position, and setMediaItems with
        // resetPosition false keeps it, so this order is needed to resume.
        player.seekTo(resumePosition);
        player.setMediaItems(mediaItems, false);
        player.prepare();
        refreshPlayerUi();
        return true;
    }

    /**
     * @return Whether initialization was successful.
     */
    protected boolean initializePlayerAt(long currentTime) {
        // Same build as initializePlayer except that it does not apply the loop preference and
        // that a currentTime of 0 or less resets to the default position.
        if (player == null) {
            readIntent(getIntent());
            dataSourceFactory = DownloadUtil.getDataSourceFactory(this, referer);
            mediaItems = buildMediaItems();
            if (mediaItems.isEmpty()) {
                return false;
            }
            RenderersFactory renderersFactory = DownloadUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(this);
            lastTracks = Tracks.EMPTY;
            player = new ExoPlayer.Builder(this)
                    .setRenderersFactory(renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.setTrackSelectionParameters(trackSelectionParams);
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(autoPlay);
            playerView.setPlayer(player);
        }
        boolean haveResumePosition = currentTime > 0;
        if (haveResumePosition) {
            player.seekTo(currentTime);
        }

        player.setMediaItems(mediaItems, !haveResumePosition);
        player.prepare();
        refreshPlayerUi();
        return true;
    }

    /**
     * Starts the next build fresh: play when ready, at the item's default position.
     */
    protected void resetPlaybackState() {
        autoPlay = true;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Spans from the first occurrence of link to the end of its last one; if link is absent,
     * indexOf returns -1 and setSpan throws.
     */
    public TextView linkText(TextView textView, String content, String link, ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(clickableSpan, content.indexOf(link), content.lastIndexOf(link) + link.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /**
     * Caption content is rendered as HTML, so inline tags in the caption style the text; empty
     * content hides the box.
     */
    public void showSubtitle(Caption caption) {
        if (caption == null) {
            vSub.setVisibility(View.INVISIBLE);
        } else {
            if (!TextUtils.isEmpty(caption.content)) {
                vSub.setVisibility(View.VISIBLE);
                if (tvSubtitle != null && !TextUtils.isEmpty(caption.content)) {
                    tvSubtitle.setText(Html.fromHtml(caption.content));
                }
            } else {
                vSub.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the chosen file as UTF-8 and keeps it as the current subtitle for rebuilds and
     * casting.
     */
    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        subtitleFile = file;
        loadSubtitleFromPath(file.getAbsolutePath(), "UTF-8");
    }

    /**
     * Three paths. Unlocked with controls hidden, keys seek, toggle playback or reveal the
     * controls; unlocked with controls shown, the D-pad moves focus across the buttons; locked,
     * arrows toggle the unlock button and center unlocks. Key-up commits a pending key seek.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        boolean isScreenLocked = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE);

        if (!isScreenLocked) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (!controlsVisible) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        showControlsWithFocus();
                        return true;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onBackPressed();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            seekBackward();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            seekForward();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            togglePlayback(player);
                            return true;
                    }
                } else {
                    // Controls are visible: move the focus between the control buttons
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (AppUtils.Companion.isTv(getApplicationContext())) {
                                scheduleHideControls(0);
                            } else {
                                onBackPressed();
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Focus moves over three rows: back, HW and settings on top; prev,
                            // play and next in the middle; lock, subtitle, speed and full screen
                            // at the bottom. At a row end the key is consumed without a move.
                            if (imgLock.isFocused() || imgFullScreen.isFocused() || imgSubtitle.isFocused() || imgSpeed.isFocused()) {
                                return true;
                            } else if (imgBack.isFocused()) {
                                imgPrev.requestFocus();
                                return true;
                            } else if (imgPrev.isFocused() || imgPlay.isFocused()) {
                                imgSpeed.requestFocus();
                                return true;
                            } else if (imgNext.isFocused()) {
                                imgFullScreen.requestFocus();
                                return true;
                            } else if (imgHw.isFocused() || imgSetting.isFocused()) {
                                imgNext.requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (imgLock.isFocused() || imgSubtitle.isFocused() || imgSpeed.isFocused()) {
                                imgPrev.requestFocus();
                                return true;
                            } else if (imgNext.isFocused()) {
                                imgHw.requestFocus();
                                return true;
                            } else if (imgFullScreen.isFocused()) {
                                imgNext.requestFocus();
                                return true;
                            } else if (imgPrev.isFocused() || imgPlay.isFocused()) {
                                imgBack.requestFocus();
                                return true;
                            } else if (imgBack.isFocused() || imgSetting.isFocused() || imgHw.isFocused()) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (imgNext.isFocused()) {
                                imgHw.requestFocus();
                                return true;
                            } else if (imgSubtitle.isFocused()) {
                                imgSpeed.requestFocus();
                                return true;
                            } else if (imgPrev.isFocused()) {
                                imgPlay.requestFocus();
                                return true;
                            } else if (imgPlay.isFocused()) {
                                imgNext.requestFocus();
                                return true;
                            } else if (imgLock.isFocused()) {
                                imgSubtitle.requestFocus();
                                return true;
                            } else if (imgSpeed.isFocused()) {
                                imgFullScreen.requestFocus();
                                return true;
                            } else if (imgFullScreen.isFocused()) {
                                return true;
                            } else if (imgBack.isFocused()) {
                                imgHw.requestFocus();
                                return true;
                            } else if (imgHw.isFocused()) {
                                imgSetting.requestFocus();
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (imgBack.isFocused() || imgLock.isFocused()) {
                                return true;
                            } else if (imgNext.isFocused()) {
                                imgPlay.requestFocus();
                                return true;
                            } else if (imgPlay.isFocused()) {
                                imgPrev.requestFocus();
                                return true;
                            } else if (imgPrev.isFocused()) {
                                return true;
                            } else if (imgFullScreen.isFocused()) {
                                imgSpeed.requestFocus();
                                return true;
                            } else if (imgSpeed.isFocused()) {
                                imgSubtitle.requestFocus();
                                return true;
                            } else if (imgSubtitle.isFocused()) {
                                imgLock.requestFocus();
                                return true;
                            } else if (imgSetting.isFocused()) {
                                imgHw.requestFocus();
                                return true;
                            } else if (imgHw.isFocused()) {
                                imgBack.requestFocus();
                                return true;
                            }
                            break;
                    }
                }
            } else if (action == KeyEvent.ACTION_UP) {
                // Releasing a seek key commits the pending target once and clears the base and
                // counters; on phones the controls hide 3 s later.
                if (gestureMode == GestureMode.SEEK) {
                    if (player != null) {
                        player.seekTo((int) gestureMode.getPendingSeekPosition());
                        seekBasePosition = 0L;
                        backwardSeekSteps = 0;
                        forwardSeekSteps = 0;
                    }
                }
                if (gestureMode != GestureMode.NONE) {
                    gestureMode = GestureMode.NONE;
                    scheduleLabelHide();
                    if (!AppUtils.Companion.isTv(getApplicationContext())) {
                        scheduleHideControls(3000);
                    }
                }
            }
        } else {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                        keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (imgLocked.getVisibility() != View.VISIBLE) {
                        imgLocked.setVisibility(View.VISIBLE);
                        imgLocked.requestFocus();
                    } else {
                        imgLocked.setVisibility(View.GONE);
                        imgLocked.clearFocus();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    PreferenceHelper.Companion.put(getApplicationContext(), "key_lock", Boolean.FALSE);
                    imgLocked.setVisibility(View.GONE);
                    imgLocked.clearFocus();
                    showControls();
                    return true;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                // While the unlock button is visible, each key release restarts its 3 s timer.
                if (imgLocked.getVisibility() == View.VISIBLE) {
                    if (hideLockRunnable != null) {
                        imgLocked.removeCallbacks(hideLockRunnable);
                    }
                    imgLocked.postDelayed(hideLockRunnable, 3000);
                    return true;
                }
            }
        }

        // Fall back to the player view's own key handling
        if (playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Saves track selection and resume state before release, so the next build restores them; the
     * ads loader is detached but kept.
     */
    protected void releasePlayer() {
        if (player != null) {
            saveTrackSelection();
            saveResumeState();
            debugViewHelper = null;
            player.release();
            player = null;
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            mediaItems = Collections.emptyList();
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
    }

    /**
     * Null-checked because it can run before onCreate has created the handler and runnable.
     */
    public void cancelHideControls() {
        if (controlsHandler != null && hideControlsRunnable != null) {
            controlsHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * A delay of 0 or less posts the hide for the next loop turn instead of running it in this
     * call.
     */
    public void scheduleHideControls(int delayMillis) {
        cancelHideControls();
        if (delayMillis > 0) {
            controlsHandler.postDelayed(hideControlsRunnable, delayMillis);
        } else {
            controlsHandler.post(hideControlsRunnable);
        }
    }

    /**
     * Only request code 111, from openFilePicker, is handled; other results, such as the overlay
     * settings, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            loadSubtitleUri(data.getData(), "utf-8");
        }
    }

    /**
     * A loaded interstitial is shown and its dismiss callback finishes the activity; without one
     * the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    /**
     * Order matters: the layout and ButterKnife binding come before any view access, the handlers
     * and runnables exist before setupControlAnimations and hideControlsImmediately use them, and
     * saved state is read before onStart or onResume builds the player.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the video draw edge to edge behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        applyInitialOrientation();
        analytics = FirebaseAnalytics.getInstance(this);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Short-edges cutout mode lets the video extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setupLayout();
        if (AppUtils.Companion.isTv(getApplicationContext())) {
            imgRotate.setVisibility(View.GONE);
            mediaRouteButton.setVisibility(View.GONE);
        } else {
            imgRotate.setVisibility(View.VISIBLE);
        }
        youtubeOverlay.setArcSize(R.dimen.arc_size);
        youtubeOverlay.setPerformListener(new YoutubeOverlay.PerformListener() {
            @Override
            public void onAnimationEnd() {
                youtubeOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart() {
                youtubeOverlay.setVisibility(View.VISIBLE);

            }
        });
        if (playlistDatabase == null) {
            playlistDatabase = new PlayerDatabaseHelper(getApplicationContext());
        }
        loadInterstitialAd();
        setupCast();
        if (controlClickListener == null) {
            controlClickListener = new ControlClickListener();
        }
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(this, this);
        }
        if (positionUpdater == null) {
            positionUpdater = () -> updatePosition();
        }
        if (hideLockRunnable == null) {
            hideLockRunnable = () -> hideLockButton();
        }
        if (hideControlsRunnable == null) {
            hideControlsRunnable = () -> hideControlsAnimated();
        }
        if (subtitleDisplayRunnable == null) {
            subtitleDisplayRunnable = () -> updateSubtitleText();
        }
        if (showControlsRunnable == null) {
            showControlsRunnable = () -> showControls();
        }
        if (hideToastRunnable == null) {
            hideToastRunnable = () -> hideToast();
        }
        if (hideLabelRunnable == null) {
            hideLabelRunnable = () -> hideSeekLabels();
        }
        if (controlsHandler == null) {
            controlsHandler = new Handler();
        }
        if (systemUiHandler == null) {
            systemUiHandler = new Handler();
        }
        if (subtitleHandler == null) {
            subtitleHandler = new Handler();
        }
        if (toastHandler == null) {
            toastHandler = new Handler();
        }
        if (labelHandler == null) {
            labelHandler = new Handler();
        }
        if (positionHandler == null) {
            positionHandler = new Handler();
        }
        // seek_time, default index 1, indexes double_tap_to_seek, whose entries are whole seconds
        // passed to the overlay.
        int indexSelected = (Integer) PreferenceHelper.Companion.get(getApplicationContext(), "seek_time", 1);
        doubleTapSeekSeconds = Integer.parseInt(getResources().getStringArray(R.array.double_tap_to_seek)[indexSelected]);
        youtubeOverlay.setSeekSeconds(doubleTapSeekSeconds);
        boolean isScreenLocked = (Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE);
        if (isScreenLocked) {
            controlsVisible = false;
        }
        // The picture-in-picture button shows only on non-TV devices from Android 8 that report
        // the feature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.Companion.isTv(getApplicationContext())) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                imgPip.setVisibility(View.VISIBLE);
            } else {
                imgPip.setVisibility(View.GONE);
            }
        } else {
            imgPip.setVisibility(View.GONE);
        }
        if (subtitles == null) {
            subtitles = new ArrayList<>();
        }
        if (timeBuilder == null) {
            timeBuilder = new StringBuilder();
            timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        }
        registerDownloadReceiver();
        setupTouchListener();
        setupTimeBar();
        initAudioAndBrightness();
        setupControlAnimations();

        imgPlay.setOnClickListener(controlClickListener);
        imgPip.setOnClickListener(controlClickListener);
        imgNext.setOnClickListener(controlClickListener);
        imgPrev.setOnClickListener(controlClickListener);
        imgBack.setOnClickListener(controlClickListener);
        imgLock.setOnClickListener(controlClickListener);
        imgRotate.setOnClickListener(controlClickListener);
        imgLocked.setOnClickListener(controlClickListener);
        imgFullScreen.setOnClickListener(controlClickListener);
        imgSpeed.setOnClickListener(controlClickListener);
        imgSubtitle.setOnClickListener(controlClickListener);
        imgHw.setOnClickListener(controlClickListener);
        playerView.setControllerVisibilityListener(this);
        playerView.setShowSubtitleButton(true);
        hideControlsImmediately();
        // A saved state restores track selection, auto-play and position; a fresh start uses
        // default parameters and resets to auto-play from the default position.
        if (savedInstanceState != null) {
            trackSelectionParams =
                    DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle(KEY_TRACK_SELECTION_PARAMETERS));
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            resumePosition = savedInstanceState.getLong(KEY_POSITION);
        } else {
            trackSelectionParams = new DefaultTrackSelector.ParametersBuilder(this).build();
            resetPlaybackState();
        }
        imgPlay.requestFocus();
        applyResizeMode();
        applySubtitleStyle();
        loadBannerAd();
    }

    /**
     * Cancels each background task and saver, stops the caption and label loops, unregisters the
     * download receiver registered in onCreate and releases the ads loader.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subtitleDownloader != null) {
            subtitleDownloader.cancel();
        }
        if (localRecorder != null) {
            localRecorder.cancel();
        }
        if (uploadSubTask != null) {
            uploadSubTask.cancel();
        }
        if (contentRecorder != null) {
            contentRecorder.cancel();
        }
        if (subtitleDownloadJob != null) {
            subtitleDownloadJob.cancel(new CancellationException());
        }
        if (subtitleJob != null) {
            subtitleJob.cancel(new CancellationException());
        }
        if (subtitleFileTask != null) {
            subtitleFileTask.cancel(true);
        }
        if (subtitleHandler != null && subtitleDisplayRunnable != null) {
            subtitleHandler.removeCallbacks(subtitleDisplayRunnable);
        }
        if (labelHandler != null && hideLabelRunnable != null) {
            labelHandler.removeCallbacks(hideLabelRunnable);
        }
        if (subtitleFetcher != null) {
            subtitleFetcher.cancel();
        }
        if (downloadCompleteReceiver != null) {
            unregisterReceiver(downloadCompleteReceiver);
        }
        releaseAdsLoader();
    }

    /**
     * Only opens the double-tap window; the seek itself runs on the following ACTION_UP in
     * onDoubleTapEvent.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!doubleTapActive) {
            doubleTapActive = true;
            markDoubleTap();
        }
        return true;
    }

    /**
     * On the finger-up of a double tap outside lock mode, visible controls hide and the tap
     * position decides rewind, forward or play/pause.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && doubleTapActive) {
            if (!(Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
                if (controlsVisible) {
                    scheduleHideControls(0);
                }
                handleDoubleTapSeek(e.getX(), e.getY());
            }
            return true;
        }
        return false;
    }

    /**
     * Tears down the current player and resets to auto-play from the default position; the new
     * intent is read when the player is rebuilt in onStart or onResume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        releaseAdsLoader();
        resetPlaybackState();
        setIntent(intent);
    }

    /**
     * Unregisters the volume receiver registered in onResume, records the position, and saves
     * progress only when media is loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
        }
        if (player != null && player.getCurrentPosition() > 0L) {
            lastPositionMs = player.getCurrentPosition();
        }
        if (player != null && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED || player.getPlaybackState() == Player.STATE_BUFFERING)) {
            saveProgress();
        }
        // At or below API 23 the player is released here to match its creation in onResume; newer
        // versions release in onStop, since a paused activity can stay visible in multi-window.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
        // In picture-in-picture the subtitle text drops to 9 sp and dialogs and controls are
        // closed; leaving it restores the saved size and shows the controls.
        if (isInPictureInPictureMode) {
            if (tvSubtitle != null) {
                tvSubtitle.setTextSize(9f);
            }
            dismissAllDialogs();
            scheduleHideControls(0);
        } else {
            applySubtitleSize();
            showControls();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showMessageRes(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        VolumeChangeReceiver receiver = new VolumeChangeReceiver();
        volumeReceiver = receiver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * Captures the current player state first, so the bundle holds live values rather than those
     * from the last release.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTrackSelection();
        saveResumeState();
        outState.putBundle(KEY_TRACK_SELECTION_PARAMETERS, trackSelectionParams.toBundle());
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay);
        outState.putLong(KEY_POSITION, resumePosition);
    }

    /**
     * Outside lock mode, the first scroll events of a gesture choose a mode from direction and
     * start point, and later events keep applying it. Returns false so the detector's result does
     * not consume the stream.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!(Boolean) PreferenceHelper.Companion.get(this, "key_lock", Boolean.FALSE)) {
            // A new gesture started: remember the start state for volume, brightness and seek
            if (touchDownX != e1.getX() || touchDownY != e1.getY()) {
                touchDownX = e1.getX();
                touchDownY = e1.getY();
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float screenBrightness = windowParams.screenBrightness;
                if (screenBrightness < 0) {
                    startBrightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
                } else {
                    startBrightness = screenBrightness;
                }
                gestureMode = GestureMode.NONE;
                seekBasePosition = 0L;
            }
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            if (gestureMode == GestureMode.NONE) {
                // 0 and 1 mean a mostly vertical swipe, 2 and 3 a mostly horizontal one
                int direction = 3;
                // A swipe counts as vertical when its horizontal travel is under √3 times the
                // vertical travel, that is, steeper than 30° from horizontal. Example: dx 50 and
                // dy 40 give 50 < 69.3, so it is vertical.
                if (Math.abs(x2 - x1) < Math.sqrt(3) * Math.abs(y2 - y1)) {
                    direction = x2 > x1 ? 0 : 1;
                } else if (!(y2 > y1)) {
                    direction = 2;
                }
                if (direction != 0 && direction != 1) {
                    gestureMode = GestureMode.SEEK;
                    seekByGesture(x1, x2);
                } else {
                    // Vertical swipes on the right half adjust volume and on the left half
                    // brightness, but only when they start in the middle three fifths of the
                    // height; outside it the mode stays NONE and the next event tries again.
                    if (x1 > (AppUtils.Companion.getScreenWidth(this) / 2)) {
                        if (y1 > (AppUtils.Companion.getScreenHeight(this) / 5) && y1 < (AppUtils.Companion.getScreenHeight(this) * 4 / 5)) {
                            gestureMode = GestureMode.CHANGE_VOLUME;
                            adjustVolume(y1, y2);
                        }
                    } else if (y1 > (AppUtils.Companion.getScreenHeight(this) / 5) && y1 < (AppUtils.Companion.getScreenHeight(this) * 4 / 5)) {
                        gestureMode = GestureMode.CHANGE_BRIGHTNESS;
                        adjustBrightness(y1, y2);
                    }
                }
            } else if (gestureMode == GestureMode.CHANGE_BRIGHTNESS) {
                adjustBrightness(y1, y2);
            } else if (gestureMode == GestureMode.CHANGE_VOLUME) {
                adjustVolume(y1, y2);
            } else if (gestureMode == GestureMode.SEEK) {
                seekByGesture(x1, x2);
            }
        }
        return false;
    }

    /**
     * Suppressed inside the double-tap window, so a tap that continues a double-tap seek does not
     * toggle the controls.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (doubleTapActive) {
            return true;
        }
        onTapControls();
        return false;
    }

    /**
     * Inside the window each further tap seeks or toggles again, which lets fast tapping chain
     * seeks.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (doubleTapActive && !(Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "key_lock", Boolean.FALSE)) {
            handleDoubleTapSeek(e.getX(), e.getY());
            return true;
        }
        return false;
    }

    /**
     * On API 24 and above the player is built here, decoding as the HW/SW button shows: hardware
     * unless the user switched to software.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            DownloadUtil.setUseHardwareDecoding(!"SW".equals(imgHw.getTag()));
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    /**
     * Closes all dialogs; above API 23 the player is released here to match its creation in
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissAllDialogs();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Enters picture-in-picture when the user leaves with home, with a 360:220 frame for landscape
     * video, 360:360 for square and 220:360 for portrait; an IllegalStateException from the system
     * is ignored.
     */
    @Override
    protected void onUserLeaveHint() {
        try {
            if (!AppUtils.Companion.isTv(getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                if (player != null) {
                    VideoSize videoSize = player.getVideoSize();
                    int width = 220;
                    int height = 360;
                    if (videoSize != null) {
                        if (videoSize.width >= videoSize.height) {
                            if (videoSize.width == videoSize.height) {
                                width = 360;
                            } else {
                                width = 360;
                                height = 220;
                            }
                        }
                    } else {
                        width = 360;
                        height = 220;
                    }
                    Rational aspectRatio = new Rational(width, height);
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build());
                }
            }
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * Sets the layout and binds the fields; onCreate calls it before any view is used.
     */
    protected void setupLayout() {
        setContentView(R.layout.activity_hbplayer_player);
        ButterKnife.bind(this);
    }

    /**
     * Settings popup with track, subtitle, loop, speed and delay rows; its width is half the
     * screen, or a third in landscape, and dismissing it schedules the control hide in 2 s.
     */
    @OnClick(R.id.imgSettingx)
    void showPopupSetting() {
        cancelHideControls();
        int screenWidth = AppUtils.Companion.getScreenWidth(this);
        int screenHeight = AppUtils.Companion.getScreenHeight(this);
        int popupWidth = screenWidth / 2;
        if (screenWidth > screenHeight) {
            popupWidth = screenWidth / 3;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_setting_player, null);
        View selectTracks = view.findViewById(R.id.select_tracks);
        View subtitle = view.findViewById(R.id.vSubSetting);
        View loop = view.findViewById(R.id.vLoop);
        View speed = view.findViewById(R.id.vSpeed);
        view.findViewById(R.id.vDelaySubtitle).setOnClickListener(v -> onDelayClicked(v));
        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedDialog();
            }
        });
        subtitle.setOnClickListener(v -> onSubtitleMenuClicked(v));
        selectTracks.setOnClickListener(v -> onSelectTracksClicked(v));
        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }
                showLoopPopup();
            }
        });
        settingsPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scheduleHideControls(2000);
            }
        });
        settingsPopup.showAsDropDown(imgSetting, 5, 0, 0);
    }

    /**
     * Run by hideControlsRunnable; controlsVisible becomes false when the set ends.
     */
    private void hideControlsAnimated() {
        hideAnimator.start();
    }

    private void onSeekStep(int step) {
    }

    private void hideToast() {
        tvToast.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the language name clickable to change it in place, calling itself again with the new
     * name so the new text is clickable too, and makes the site name open the subtitle site in a
     * browser.
     */
    private void setSubtitleLinks(TextView textView, final String language) {
        AppUtils.Companion.setClickableText(getApplicationContext(), textView, new kotlin.Pair<>(language, new View.OnClickListener() {
            private void updateContent(View v, Language language) {
                String lang = language.toString();
                String msg = String.format(getString(R.string.dialog_subtitle_content), lang);
                final TextView tvContent = (TextView) v;
                tvContent.setText(msg);
                setSubtitleLinks(tvContent, lang);
            }

            @Override
            public void onClick(View v) {
                showLanguagePicker(language -> updateContent(v, language));
            }
        }), new kotlin.Pair<>("opensubtitles.org", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.opensubtitles.org")));
            }
        }));
    }

    /**
     * Runs on the UI thread because it can be called from the upload callback; nothing is cast
     * without a Casty instance.
     */
    private void castMedia(String finalMediaUrl, String finalSubtitleUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (casty != null) {
                    casty.getPlayer().loadMediaAndPlay(buildCastMediaInfo(finalMediaUrl, finalSubtitleUrl));
                }
            }
        });
    }

    private void onDelayClicked(View v) {
        showDelayDialog();
    }

    private void onTrackSelectionDialogDismissed(DialogInterface dialog) {
        isShowingTrackSelectionDialog = false;
    }

    private void showMessageRes(int messageRes) {
        showToast(getString(messageRes));
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    private void refreshPlayerUi() {
    }

    /**
     * Animates translationY of the view from start to end.
     */
    private static ObjectAnimator createTranslationAnimator(float start, float end, View view) {
        return ObjectAnimator.ofFloat(view, "translationY", start, end);
    }

    private void seekPlayer(Player player, int windowIndex, long positionMs) {
        player.seekTo(windowIndex, positionMs);
    }

    /**
     * Scrubbing only previews the time text; the seek happens once on stop, and a cancelled scrub
     * does not seek.
     */
    private void setupTimeBar() {
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                scrubbing = false;
                if (!canceled) {
                    ExoPlayer player = PlayerActivity.this.player;
                    if (player != null) {
                        seekTo(player, position);
                    }
                }
            }

            @Override
            public void onScrubStart(TimeBar bar, long position) {
                scrubbing = true;
                if (positionView != null) {
                    positionView.setText(Util.getStringForTime(timeBuilder, timeFormatter, position));
                }
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
                if (positionView != null) {
                    positionView.setText(Util.getStringForTime(timeBuilder, timeFormatter, position));
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        touchView.setOnTouchListener((view, event) -> onTouchGesture(view, event));
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Captions count as present once a parse has produced a captions map.
     */
    protected boolean hasSubtitles() {
        return parsedSubtitles != null && parsedSubtitles.captions != null;
    }

    /**
     * One listener for all control buttons, choosing the action by view identity.
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == imgHw) {
                toggleHardwareDecoding();
            } else if (v == imgPip) {
                logButtonClick("picture in picture");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                    if (!Settings.canDrawOverlays(PlayerActivity.this)) {
                        showOverlayPermissionDialog();
                    } else {
                        // Frame ratio for the button: 360:180 for landscape video, 220:360 for
                        // portrait and 360:360 for square.
                        int height = 180;
                        if (player != null) {
                            VideoSize videoSize = player.getVideoSize();
                            int width = 360;
                            if (videoSize != null) {
                                if (videoSize.width < videoSize.height) {
                                    height = 360;
                                    width = 220;
                                } else if (videoSize.width == videoSize.height) {
                                    height = 360;
                                }
                            }
                            Rational aspectRatio = new Rational(width, height);
                            enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build());
                        }
                    }
                }
            } else if (v == imgSubtitle) {
                logButtonClick("Subtitle");
                // Provider sources with player data search online from stored metadata; local
                // files and other cases open the manual subtitle menu.
                if (!TextUtils.isEmpty(sourceType) && !sourceType.equals("local") && playerData != null) {
                    searchSubtitleOnline();
                } else {
                    showSubtitleMenu();
                }
            } else if (v == imgSpeed) {
                showSpeedDialog();
            } else if (v == imgPlay) {
                logButtonClick("Play and pause");
                togglePlayback(player);
            } else if (v == imgNext) {
                logButtonClick("Next time");
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    player.seekToNext();
                }
            } else if (v == imgPrev) {
                logButtonClick("Prev time");
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    player.seekToPrevious();
                }
            } else if (v == imgBack) {
                logButtonClick("Back");
                onBackPressed();
            } else if (v == imgFullScreen) {
                logButtonClick("Resize");
                cycleResizeMode();
            } else if (v == imgLock) {
                logButtonClick("Lock");
                lockControls();
            } else if (v == imgLocked) {
                logButtonClick("Unclock");
                unlockControls();
            } else if (v == imgRotate) {
                logButtonClick("Rotate");
                toggleOrientation();
            }
        }
    }

    /**
     * The pending target is a field on the enum constant, so one value is shared by all uses of
     * SEEK; only SEEK's value is read.
     */
    private enum GestureMode {
        CHANGE_BRIGHTNESS,
        CHANGE_VOLUME,
        SEEK,
        NONE;

        long pendingSeekPosition;

        public long getPendingSeekPosition() {
            return pendingSeekPosition;
        }

        public void setPendingSeekPosition(long pendingSeekPosition) {
            this.pendingSeekPosition = pendingSeekPosition;
        }
    }

    /**
     * Chooses a message for decoder start failures: querying failed, no secure decoder, no decoder
     * for the MIME type, or a named decoder failed; other errors get the generic text.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            String errorString = getString(R.string.error_generic);
            Throwable cause = e.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
                if (codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, codecInfo.name);
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Player callbacks that keep the spinner, banner, play button, time views, title and queue
     * state in step with the player.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onTracksChanged(Tracks tracksInfo) {
            refreshPlayerUi();
            // Identity check: the same Tracks object again means nothing new to report.
            if (tracksInfo == lastTracks) {
                return;
            }
            if (!tracksInfo.isTypeSupportedOrEmpty(C.TRACK_TYPE_VIDEO)) {
                showMessageRes(R.string.error_unsupported_video);
            }
            if (!tracksInfo.isTypeSupportedOrEmpty(C.TRACK_TYPE_AUDIO)) {
                showMessageRes(R.string.error_unsupported_audio);
            }
            lastTracks = tracksInfo;
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Ready and idle hide the spinner and the banner, and buffering shows the spinner.
            // With loop on, an ended item seeks back to 0; otherwise the screen may sleep.
            if (playbackState == Player.STATE_READY || playbackState == Player.STATE_IDLE) {
                loading.setVisibility(View.INVISIBLE);
                bannerContainer.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                loading.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_ENDED) {
                if ((Boolean) PreferenceHelper.Companion.get(getApplicationContext(), "config_is_loop", Boolean.FALSE)) {
                    if (player != null) {
                        player.seekTo(0L);
                    }
                } else {
                    root.setKeepScreenOn(false);
                }
            }
            refreshPlayerUi();
        }

        /**
         * Falling behind a live window rejoins at the live default position and prepares again;
         * other errors leave the spinner shown.
         */
        @Override
        public void onPlayerError(PlaybackException error) {
            loading.setVisibility(View.VISIBLE);
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                player.seekToDefaultPosition();
                player.prepare();
            } else {
                refreshPlayerUi();
            }
        }

        /**
         * Maps grouped player events to UI refreshes: play button on state changes, position loop
         * on state or playing changes, duration on discontinuity or timeline change.
         */
        @Override
        public void onEvents(Player player, Player.Events events) {
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                updatePlayButton();
            }
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)) {
                updatePosition();
            }
            if (events.containsAny(Player.EVENT_POSITION_DISCONTINUITY, Player.EVENT_TIMELINE_CHANGED)) {
                updateDuration();
            }
        }

        /**
         * On moving to another item, a local video first saves progress at position 0 under the
         * old id, title and path; then videoId, path and title switch to the new item so later
         * saves and casts refer to it.
         */
        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            if (mediaItem != null) {
                try {
                    if (!TextUtils.isEmpty(sourceType) && sourceType.equals("local")) {
                        lastPositionMs = 0L;
                        saveProgress();
                    }
                    if (!TextUtils.isEmpty(mediaItem.mediaId)) {
                        videoId = mediaItem.mediaId;
                    }
                    // A file keeps its plain path; content and http items keep their whole Uri.
                    Uri itemUri = mediaItem.localConfiguration.uri;
                    path = "file".equals(itemUri.getScheme()) ? itemUri.getPath() : itemUri.toString();
                    MediaMetadata mediaMetadata = mediaItem.mediaMetadata;
                    if (mediaMetadata != null) {
                        CharSequence itemTitle = mediaMetadata.title;
                        if (itemTitle != null) {
                            title = itemTitle.toString();
                            tvTitle.setText(title);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause for volume-change broadcasts.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
        }
    }
}

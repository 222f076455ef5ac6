/*
 * Looks up the video player screen's views by id under one root view and stores each one into a
 * field of PlayerActivity. It also attaches a debounced click listener to the settings button that
 * calls the activity's showPopupSetting(). unbind() reverses this in one pass: it nulls every view
 * field and detaches that listener, using a separately kept reference to the button because the
 * activity's own field is cleared first. Both constructors must run on the UI thread, and the
 * layout has to be in place before binding.
 */
package com.bravato.apt;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.bravato.apt.widget.VerticalProgressBar;
import com.bravato.apt.widget.YoutubeOverlay;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Fills PlayerActivity's view fields from its layout and wires the settings button to
 * showPopupSetting(); unbind() undoes both and may be called only once.
 */
public class PlayerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind(); a null value marks the bindings as
   * already cleared.
   */
  private PlayerActivity target;

  /**
   * Kept only so unbind() can remove the click listener from the settings button.
   */
  private View imgSettingView;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    // Uses the window's decor view as the search root, which only has these views once the
    // activity's content layout is set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source may be any view that contains every id below.
   */
  @UiThread
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, quoting its description string, if the id is
    // missing or the view has another class, so a mismatched layout fails at bind time.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.my_player_view, "field 'playerView'", StyledPlayerView.class);
    // Fields filled by findRequiredView, such as root, are typed as plain View and skip the class
    // check.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.youtubeOverlay = Utils.findRequiredViewAsType(source, R.id.ytOverlay, "field 'youtubeOverlay'", YoutubeOverlay.class);
    target.vLabelAction = Utils.findRequiredView(source, R.id.vLabelAction, "field 'vLabelAction'");
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.imgHw = Utils.findRequiredViewAsType(source, R.id.imgHW, "field 'imgHw'", ImageButton.class);
    target.prAction = Utils.findRequiredViewAsType(source, R.id.pr_volume_brightness, "field 'prAction'", VerticalProgressBar.class);
    target.imgLabelSwipe = Utils.findRequiredViewAsType(source, R.id.imgLabelAction, "field 'imgLabelSwipe'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.imgPip = Utils.findRequiredViewAsType(source, R.id.imgPip, "field 'imgPip'", ImageButton.class);
    target.topBar = Utils.findRequiredView(source, R.id.exo_top_bar, "field 'topBar'");
    target.bottomBar = Utils.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.vTimebar = Utils.findRequiredView(source, R.id.vTimeBar, "field 'vTimebar'");
    target.mLabelActionSwipe = Utils.findRequiredViewAsType(source, R.id.label_action_swipe, "field 'mLabelActionSwipe'", TextView.class);
    target.timeBar = Utils.findRequiredViewAsType(source, R.id.timebar, "field 'timeBar'", DefaultTimeBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitlex, "field 'tvTitle'", TextView.class);
    target.tvTimeSeekTo = Utils.findRequiredViewAsType(source, R.id.time_seek_to, "field 'tvTimeSeekTo'", TextView.class);
    target.tvTimeSeek = Utils.findRequiredViewAsType(source, R.id.time_seek, "field 'tvTimeSeek'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSub, "field 'tvSubtitle'", TextView.class);
    target.vSub = Utils.findRequiredView(source, R.id.vSub, "field 'vSub'");
    target.touchView = Utils.findRequiredView(source, R.id.touchView, "field 'touchView'");
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBackx, "field 'imgBack'", ImageButton.class);
    target.imgSubtitle = Utils.findRequiredViewAsType(source, R.id.imgSubtitle, "field 'imgSubtitle'", ImageButton.class);
    target.imgSpeed = Utils.findRequiredViewAsType(source, R.id.imgSpeed, "field 'imgSpeed'", ImageButton.class);
    target.imgLock = Utils.findRequiredViewAsType(source, R.id.imgLock, "field 'imgLock'", ImageButton.class);
    target.imgRotate = Utils.findRequiredViewAsType(source, R.id.imgRotation, "field 'imgRotate'", ImageButton.class);
    target.imgLocked = Utils.findRequiredViewAsType(source, R.id.imgLocked, "field 'imgLocked'", ImageButton.class);
    target.imgFullScreen = Utils.findRequiredViewAsType(source, R.id.imgFullScreen, "field 'imgFullScreen'", ImageButton.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", TextView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", LinearLayout.class);
    target.centerControls = Utils.findRequiredView(source, R.id.center_control, "field 'centerControls'");
    target.imgNext = Utils.findRequiredViewAsType(source, R.id.imgNext, "field 'imgNext'", ImageButton.class);
    target.imgPrev = Utils.findRequiredViewAsType(source, R.id.imgPrev, "field 'imgPrev'", ImageButton.class);
    target.imgPlay = Utils.findRequiredViewAsType(source, R.id.imgPlayPause, "field 'imgPlay'", ImageButton.class);
    target.positionView = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'positionView'", TextView.class);
    target.durationView = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'durationView'", TextView.class);
    // The description names both the field and the method, so a missing button reports that both
    // bindings depend on it.
    View view = Utils.findRequiredView(source, R.id.imgSettingx, "field 'imgSetting' and method 'showPopupSetting'");
    // castView applies the ImageButton check separately, because the same untyped View is also
    // needed for the listener and for unbind().
    target.imgSetting = Utils.castView(view, R.id.imgSettingx, "field 'imgSetting'", ImageButton.class);
    imgSettingView = view;
    // DebouncingOnClickListener drops a click that arrives before its previous click's posted
    // re-enable has run on the main thread, so a quick double tap opens the popup only once; that
    // flag is shared by all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The listener holds the activity, which is why unbind() detaches it.
        target.showPopupSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the activity's fields be cleared after this.target has been nulled.
    PlayerActivity target = this.target;
    // A second unbind() call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From here on the binding no longer references the activity.
    this.target = null;

    // Every field set in the constructor is cleared here, imgSetting included; a field added to
    // the constructor must also be nulled here.
    target.playerView = null;
    target.root = null;
    target.youtubeOverlay = null;
    target.vLabelAction = null;
    target.mediaRouteButton = null;
    target.imgHw = null;
    target.prAction = null;
    target.imgLabelSwipe = null;
    target.loading = null;
    target.imgPip = null;
    target.topBar = null;
    target.bottomBar = null;
    target.vTimebar = null;
    target.mLabelActionSwipe = null;
    target.timeBar = null;
    target.tvTitle = null;
    target.tvTimeSeekTo = null;
    target.tvTimeSeek = null;
    target.tvSubtitle = null;
    target.vSub = null;
    target.touchView = null;
    target.imgBack = null;
    target.imgSubtitle = null;
    target.imgSpeed = null;
    target.imgLock = null;
    target.imgRotate = null;
    target.imgLocked = null;
    target.imgFullScreen = null;
    target.tvToast = null;
    target.bannerContainer = null;
    target.centerControls = null;
    target.imgNext = null;
    target.imgPrev = null;
    target.imgPlay = null;
    target.positionView = null;
    target.durationView = null;
    target.imgSetting = null;

    // Goes through imgSettingView because target.imgSetting was already nulled above; this must
    // stay before imgSettingView is cleared on the next line.
    imgSettingView.setOnClickListener(null);
    imgSettingView = null;
  }
}

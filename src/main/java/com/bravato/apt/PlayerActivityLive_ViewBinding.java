/*
 * Looks up each view of the live player screen by id under one root view and stores it into the
 * matching field of PlayerActivityLive, and unbind() later sets every one of those fields back to
 * null. No listeners are attached here. The activity's fields must be accessible from this
 * package, since the binding writes them directly.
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
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.bravato.apt.widget.VerticalProgressBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Fills PlayerActivityLive's view fields from its layout; unbind() clears them again and may be called
 * only once.
 */
public class PlayerActivityLive_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses the null state to detect a repeat call.
   */
  private PlayerActivityLive target;

  @UiThread
  public PlayerActivityLive_ViewBinding(PlayerActivityLive target) {
    // Searches from the window's decor view, so the activity's layout must already be set when
    // this runs or every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivityLive_ViewBinding(PlayerActivityLive target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field from the description
    // string, when the id is absent or the view is not of the given class, so a layout change
    // surfaces here at bind time rather than later as a null.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.my_player_view_live, "field 'playerView'", StyledPlayerView.class);
    // findRequiredView only checks that the id exists; the field receives a plain View.
    target.root = Utils.findRequiredView(source, R.id.root_live, "field 'root'");
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button_live, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.prAction = Utils.findRequiredViewAsType(source, R.id.pr_volume_brightness, "field 'prAction'", VerticalProgressBar.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.imgPip = Utils.findRequiredViewAsType(source, R.id.imgPipLive, "field 'imgPip'", ImageButton.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    target.mLabelActionSwipe = Utils.findRequiredViewAsType(source, R.id.label_action_swipe_live, "field 'mLabelActionSwipe'", TextView.class);
    target.touchView = Utils.findRequiredView(source, R.id.touchViewLive, "field 'touchView'");
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainerLive, "field 'bannerContainer'", LinearLayout.class);
    target.topBar = Utils.findRequiredView(source, R.id.exo_top_bar_live, "field 'topBar'");
    target.vLabelAction = Utils.findRequiredView(source, R.id.vLabelActionLive, "field 'vLabelAction'");
    target.imgLabelSwipe = Utils.findRequiredViewAsType(source, R.id.imgLabelActionLive, "field 'imgLabelSwipe'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBackLive, "field 'imgBack'", ImageButton.class);
    target.imgLock = Utils.findRequiredViewAsType(source, R.id.imgLock, "field 'imgLock'", ImageButton.class);
    target.imgRotate = Utils.findRequiredViewAsType(source, R.id.imgRotate, "field 'imgRotate'", ImageButton.class);
    target.imgLocked = Utils.findRequiredViewAsType(source, R.id.imgLocked, "field 'imgLocked'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitleLive, "field 'tvTitle'", TextView.class);
    target.imgFullScreen = Utils.findRequiredViewAsType(source, R.id.imgFullScreen, "field 'imgFullScreen'", ImageButton.class);
    target.tvToast = Utils.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", TextView.class);
    target.centerControls = Utils.findRequiredView(source, R.id.center_control, "field 'centerControls'");
    target.imgPlay = Utils.findRequiredViewAsType(source, R.id.imgPlayPause, "field 'imgPlay'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before the field is nulled, so the clearing below still reaches the
    // activity.
    PlayerActivityLive target = this.target;
    // A second unbind() call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind() call hits the check above.
    this.target = null;

    // Clearing every field drops the activity's hold on the view tree, so no view is reachable
    // through it after unbind().
    target.playerView = null;
    target.root = null;
    target.mediaRouteButton = null;
    target.prAction = null;
    target.loading = null;
    target.imgPip = null;
    target.bottomBar = null;
    target.mLabelActionSwipe = null;
    target.touchView = null;
    target.bannerContainer = null;
    target.topBar = null;
    target.vLabelAction = null;
    target.imgLabelSwipe = null;
    target.imgBack = null;
    target.imgLock = null;
    target.imgRotate = null;
    target.imgLocked = null;
    target.tvTitle = null;
    target.imgFullScreen = null;
    target.tvToast = null;
    target.centerControls = null;
    target.imgPlay = null;
  }
}

/*
 * An activity that inflates activity_player_live and then has ButterKnife bind its view fields. It
 * adds no other behaviour, so the fields hold views only after the bind call in onCreate.
 */
package com.bravato.apt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.bravato.apt.widget.VerticalProgressBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import butterknife.ButterKnife;

/**
 * The live-stream player screen: it sets its layout and binds the views that
 * PlayerActivityLive_ViewBinding fills.
 */
public class PlayerActivityLive extends AppCompatActivity {
    /**
     * Left package-private so that a binding class in the same package can assign these fields.
     */
    StyledPlayerView playerView;
    View root;
    MediaRouteButton mediaRouteButton;
    VerticalProgressBar prAction;
    ProgressBar loading;
    ImageButton imgPip;
    View bottomBar;
    TextView mLabelActionSwipe;
    View touchView;
    LinearLayout bannerContainer;
    View topBar;
    View vLabelAction;
    ImageView imgLabelSwipe;
    ImageButton imgBack;
    ImageButton imgLock;
    ImageButton imgRotate;
    ImageButton imgLocked;
    TextView tvTitle;
    ImageButton imgFullScreen;
    TextView tvToast;
    View centerControls;
    ImageButton imgPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live);
        // Must come after setContentView, because binding looks the views up in the layout that
        // was just set.
        ButterKnife.bind(this);
    }
}

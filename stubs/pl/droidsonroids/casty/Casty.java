// Stand-in for Casty (pl.droidsonroids.casty.Casty); no Cast device exists here. Pressing the
// route button connects (pressing again disconnects), and the player records the media it is asked
// to play.
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

import java.lang.ref.WeakReference;

public class Casty {

    /** Connection listener. */
    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener connectListener;
    private boolean connected;

    /** Creates the helper for an activity. */
    public static Casty create(WeakReference<Activity> activity) {
        return new Casty();
    }

    /** With the mini controller; there is none to add here. */
    public Casty withMiniController() {
        return this;
    }

    /** Sets the connection listener. */
    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        connectListener = listener;
    }

    /** Sets up the route button: a press connects to the (only) device, or disconnects. */
    public void setUpMediaRouteButton(MediaRouteButton button) {
        button.setOnClickListener(v -> {
            connected = !connected;
            if (connectListener != null) {
                if (connected) {
                    connectListener.onConnected();
                } else {
                    connectListener.onDisconnected();
                }
            }
        });
    }

    /** The cast player. */
    public CastyPlayer getPlayer() {
        return player;
    }
}

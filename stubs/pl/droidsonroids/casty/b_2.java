// Stand-in for Casty (pl.droidsonroids.casty.Casty), kept under the shortened names PlayerActivity
// calls; no Cast device exists here. Pressing the route button connects (pressing again
// disconnects), and the player records the media it is asked to play.
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

import java.lang.ref.WeakReference;

public class b_2 {

    /** Connection listener: a() on connect, b() on disconnect. */
    public interface e_2 {
        void a();

        void b();
    }

    private final CastyPlayer player = new CastyPlayer();
    private e_2 connectListener;
    private boolean connected;

    /** Creates the helper for an activity. */
    public static b_2 n(WeakReference<Activity> activity) {
        return new b_2();
    }

    /** With the mini controller; there is none to add here. */
    public b_2 G() {
        return this;
    }

    /** Sets the connection listener. */
    public void A(e_2 listener) {
        connectListener = listener;
    }

    /** Sets up the route button: a press connects to the (only) device, or disconnects. */
    public void B(MediaRouteButton button) {
        button.setOnClickListener(v -> {
            connected = !connected;
            if (connectListener != null) {
                if (connected) {
                    connectListener.a();
                } else {
                    connectListener.b();
                }
            }
        });
    }

    /** The cast player. */
    public CastyPlayer s() {
        return player;
    }
}

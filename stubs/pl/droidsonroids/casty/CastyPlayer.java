// Stand-in for Casty's CastyPlayer: records each media it is asked to load and play.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class CastyPlayer {
    private final List<f_2> played = new ArrayList<>();

    /** Loads the media and plays it. */
    public boolean j(f_2 mediaData) {
        played.add(mediaData);
        return true;
    }

    /** What it was asked to play, oldest first. */
    public List<f_2> getPlayed() {
        return played;
    }
}

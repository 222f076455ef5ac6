// Stand-in for Casty's CastyPlayer: records each media it is asked to load and play.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class CastyPlayer {
    private final List<MediaData> played = new ArrayList<>();

    /** Loads the media and plays it. */
    public boolean loadMediaAndPlay(MediaData mediaData) {
        played.add(mediaData);
        return true;
    }

    /** What it was asked to play, oldest first. */
    public List<MediaData> getPlayed() {
        return played;
    }
}

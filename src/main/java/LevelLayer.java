import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays looping MIDI music tracks.
 */
public final class LevelLayer {
    private Player player; // a midlet player.
    private String currentTrack; // current track loaded.
    private boolean looping; // looping flag.

    /**
     * Constructor: creates a player with no track loaded.
     */
    public LevelLayer() {
        player = null;
        // "xxx" marks no track, so a track of that name counts as already loaded.
        currentTrack = "xxx";
        looping = false;
    }

    /**
     * Open and playback a level music.
     * @param track the level music to play.
     * @return true on open music succeed, false otherwise.
     */
    public final boolean playTrack(String track) {
        // don't load the same track again
        if (currentTrack.compareTo(track) == 0) return true;
        // Recorded before loading; the failure path below resets it to the marker.
        currentTrack = track;

        try {
            // close current player
            stop();
            // Stop before close. close also clears looping so a later start works.
            close();

            // open new player for track
            player = Manager.createPlayer(getClass().getResourceAsStream(track), "audio/midi");
            // Any exception while opening, realizing or prefetching skips to the reset below.
            if (player != null) {
                player.realize();
                VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
                if (volume != null) {
                    volume.setLevel(60);

                    // Prefetch runs only when a VolumeControl exists; otherwise the player stays
                    // realized.
                    player.prefetch();
                }
            }

            return true;
        } catch (Exception ex) {}

        // set invalid track
        if (player != null) player.close();
        player = null;
        currentTrack = "xxx";

        return false;
    }

    /**
     * Close current player.
     */
    public final void close() {
        if (player != null) {
            looping = false;
            player.close();
            player = null;
        }
    }

    /**
     * Stop current playback and wait to start again.
     */
    public final void stop() {
        try {
            if (player != null) {
                player.stop();
                // looping is cleared only when stop succeeds without an exception.
                looping = false;
            }
        } catch (MediaException ex) {}
    }

    /**
     * Start playback.
     */
    public final void start(boolean init) {

        // Prevents restarting a player already looping; stop and close clear the flag.
        if (looping) return;

        try {
            if (player != null) {
                player.setLoopCount(-1); // loop-infinite
                player.start();
                looping = true;
            }
        } catch (MediaException ex) {}
    }
}

/*
 * Plays one of nine bundled MIDI tracks by index, once each. Each play stops the current track
 * and, unless GameCanvas.keepSoundPlayer is set, closes it and loads a new Player; play clears
 * that flag after starting, so the existing player is kept for one call only. Sound is off until
 * soundEnabled is set, and every error is swallowed.
 */
import java.io.InputStream;

import javax.microedition.media.Player;

public final class SoundPlayer {

    /**
     * Indexes line up with trackMimeTypes, so play's trackId must be 0 to 8.
     */
    private static final String[] trackPaths = {
        "/audio/snd_opening.mid",  // 0
        "/audio/snd_puzzle.mid",   // 1
        "/audio/snd_timeout.mid",  // 2
        "/audio/snd_spin.mid",     // 3
        "/audio/snd_correct.mid",  // 4
        "/audio/snd_wrong.mid",    // 5
        "/audio/snd_vowels.mid",   // 6
        "/audio/snd_bankrupt.mid", // 7
        "/audio/win_music.mid"     // 8
    };

    private static final String[] trackMimeTypes = {
        "audio/midi", // 0
        "audio/midi", // 1
        "audio/midi", // 2
        "audio/midi", // 3
        "audio/midi", // 4
        "audio/midi", // 5
        "audio/midi", // 6
        "audio/midi", // 7
        "audio/midi"  // 8
    };

    public Player player;
    public boolean soundEnabled;

    private long startTime;

    public SoundPlayer() {
        this.soundEnabled = false;
        this.startTime    = 0L;
    }

    private void loadTrack(byte trackId) {
        try {
            String path     = trackPaths[trackId];
            String mimeType = trackMimeTypes[trackId];
            InputStream is  = getClass().getResourceAsStream(path);
            player          = PlayerManager.createPlayer(is, mimeType);
            player.realize();
            player.setLoopCount(1);
        } catch (Exception e) {}
    }

    public final void play(byte trackId) {
        if (!soundEnabled) return;

        startTime = System.currentTimeMillis();
        stop();
        try {
            if (!GameCanvas.keepSoundPlayer) loadTrack(trackId);
            player.start();
            GameCanvas.keepSoundPlayer = false;
        } catch (Exception e) {}
    }

    public final void stop() {
        try {
            // With the keep flag set the player is only stopped, so the next play can restart it
            // without reloading.
            player.stop();
            if (!GameCanvas.keepSoundPlayer) player.deallocate();
            if (!GameCanvas.keepSoundPlayer) {
                player.close();
                player = null;
            }
        } catch (Exception e) {}
    }
}

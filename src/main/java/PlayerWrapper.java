/*
 * Wraps an MMAPI Player, passing most calls straight through while tracking loopCount and whether
 * the player was playing. start stops every other registered wrapper first, so one plays at a
 * time. pause remembers the playing state before stopping. resume restarts only endlessly looping
 * players that were playing at that point, which is how PlayerTask brings sound back after
 * pauseAll.
 */
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerWrapper implements Player {
    public Player player;
    
    public int loopCount = 1;
    public PlayerState fadeState = new PlayerState();
    public boolean started;
    
    public PlayerWrapper(Player player) {
        this.player = player;
    }
    
    public final void addPlayerListener(PlayerListener listener) {
        player.addPlayerListener(listener);
    }
    
    public final void close() {
        player.close();
        // The wrapper leaves the registry only if the underlying player actually reached CLOSED.
        if (player.getState() == CLOSED) {
            PlayerManager.unregister(this);
        }
    }

    public final void deallocate() {
        player.deallocate();
    }

    public final String getContentType() {
        return player.getContentType();
    }

    public final Control getControl(String type) {
        return player.getControl(type);
    }

    public final Control[] getControls() {
        return player.getControls();
    }

    public final long getDuration() {
        return player.getDuration();
    }

    public final long getMediaTime() {
        return player.getMediaTime();
    }

    public final int getState() {
        return player.getState();
    }

    public final void pause() throws MediaException {
        // The state is read before stop changes it. A player that was not STARTED gets started
        // false, so a later resume leaves it alone.
        started = player.getState() == STARTED;
        player.stop();
    }

    public final void prefetch() throws MediaException {
        player.prefetch();
    }

    public final void realize() throws MediaException {
        player.realize();
    }

    public final void removePlayerListener(PlayerListener listener) {
        player.removePlayerListener(listener);
    }

    public final void resume() throws MediaException {
        // Only a loop count of -1, which MMAPI treats as looping forever, is resumed; players with
        // a finite count stay stopped.
        if (loopCount == -1 && started) {
            player.start();
        }
    }

    public final void setLoopCount(int count) {
        // Cached so resume can check the count without asking the player.
        loopCount = count;
        player.setLoopCount(count);
    }

    public final long setMediaTime(long time) throws MediaException {
        return player.setMediaTime(time);
    }

    public final void start() throws MediaException {
        PlayerManager.stopOthers(this);
        player.start();
        // Set after player.start succeeds; if start throws, started keeps its old value.
        started = true;
    }

    public final void stop() throws MediaException {
        player.stop();
        // Clearing started means an explicit stop, including one from stopOthers, is not undone by
        // resume.
        started = false;
    }
}

package flipboard.service.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import flipboard.util.Log;

/**
 * Plays one audio address at a time through Android's MediaPlayer and tells its listener each state the player
 * goes through: preparing (the audio loads), prepared, started (it plays), then stopped, completed or error.
 */
public class FLMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlayerState {
        IDLE, PREPARING, PREPARED, STARTED, STOPPED, COMPLETED, ERROR
    }

    /** Hears the player's states. */
    interface Listener {
        void onStateChanged(PlayerState state);
    }

    static final Log log = Log.getLog("audio");
    private final Listener listener;
    private MediaPlayer player;
    PlayerState state = PlayerState.IDLE;

    FLMediaPlayer(Listener listener) {
        this.listener = listener;
    }

    /** Loads the audio at the address and plays it once it is prepared. */
    void play(String url) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        player.reset();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            setState(PlayerState.PREPARING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            log.warning("cannot play %s: %s", url, e);
            setState(PlayerState.ERROR);
        }
    }

    void stop() {
        if (player != null) {
            player.reset();
        }
        setState(PlayerState.STOPPED);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlayerState.PREPARED);
        mediaPlayer.start();
        setState(PlayerState.STARTED);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setState(PlayerState.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        log.warning("player error %d/%d", what, extra);
        setState(PlayerState.ERROR);
        return true;
    }

    private void setState(PlayerState state) {
        this.state = state;
        listener.onStateChanged(state);
    }
}

package flipboard.service.audio;

import flipboard.model.FeedItem;
import flipboard.toolbox.Observable;

/**
 * Plays the audio of items, one at a time, through FLMediaPlayer, and tells its observers what happens: the audio
 * became active (an item plays or loads) or inactive (it stopped, ended or failed), the item changed, each state
 * of the player (with the PlayerState as argument), and player errors.
 */
public class FLAudioManager extends Observable<FLAudioManager, FLAudioManager.AudioMessage, Object> implements FLMediaPlayer.Listener {

    public enum AudioMessage {
        /** The player could not be reached; no audio plays. */
        MEDIAPLAYERSERVICE_UNREACHABLE,
        PLAYERSTATE_CHANGED,
        SONG_CHANGED,
        PLAYER_ERROR,
        AUDIO_BECAME_ACTIVE,
        AUDIO_BECAME_INACTIVE
    }

    /** What an item's view shows of its audio. */
    public enum AudioState {
        NOT_PLAYING, BUFFERING, PLAYING
    }

    private final FLMediaPlayer player = new FLMediaPlayer(this);
    private FeedItem currentItem;
    private boolean active;

    /** An item's audio loads or plays. */
    public boolean isActive() {
        return active;
    }

    /** The audio still loads. */
    public boolean isPreparing() {
        return player.state == FLMediaPlayer.PlayerState.PREPARING;
    }

    /** The item whose audio plays (or played last). */
    public FeedItem getCurrentItem() {
        return currentItem;
    }

    /** Plays the item's audio, in place of any that plays. */
    public void play(FeedItem item) {
        currentItem = item;
        player.play(item.audioURL);
        if (player.state == FLMediaPlayer.PlayerState.PREPARING) {
            if (!active) {
                active = true;
                notifyObservers(AudioMessage.AUDIO_BECAME_ACTIVE, null);
            }
            notifyObservers(AudioMessage.SONG_CHANGED, item);
        }
    }

    public void stop() {
        player.stop();
    }

    @Override
    public void onStateChanged(FLMediaPlayer.PlayerState state) {
        notifyObservers(AudioMessage.PLAYERSTATE_CHANGED, state);
        if (state == FLMediaPlayer.PlayerState.ERROR) {
            notifyObservers(AudioMessage.PLAYER_ERROR, currentItem);
        }
        if (active && (state == FLMediaPlayer.PlayerState.STOPPED || state == FLMediaPlayer.PlayerState.COMPLETED
                || state == FLMediaPlayer.PlayerState.ERROR)) {
            active = false;
            notifyObservers(AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }
}

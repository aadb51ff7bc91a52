/*
 * Turns audio-manager notifications into one audio state and pushes it, along with the manager's
 * current item, to each section page in the fragment's flip views. update maps each message to
 * NOT_PLAYING, BUFFERING or PLAYING. On a player error it may show a toast. When audio becomes
 * active or inactive it switches the activity's volume stream and uses runOnUiThread to have the
 * fragment's onAudioStateChanged run.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlippingContainer;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.toolbox.Observer;

public class PageAudioObserver implements Observer {
    final SectionFragment fragment;

    public PageAudioObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void update(Object source, Object message, Object argument) {
        // The message must be an AudioMessage; any other type throws a ClassCastException here.
        FLAudioManager.AudioMessage audioMessage = (FLAudioManager.AudioMessage) message;
        Context context = this.fragment.getActivity();
        // The default is NOT_PLAYING, so AUDIO_BECAME_INACTIVE and unhandled messages also reset
        // every page.
        FLAudioManager.AudioState audioState = FLAudioManager.AudioState.NOT_PLAYING;
        switch (audioMessage) {
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                audioState = FLAudioManager.AudioState.NOT_PLAYING;
                break;
            case PLAYERSTATE_CHANGED:
                // The argument must be a PlayerState. PREPARED only counts as buffering until
                // STARTED arrives.
                switch ((FLMediaPlayer.PlayerState) argument) {
                    case PREPARED:
                        audioState = FLAudioManager.AudioState.BUFFERING;
                        break;
                    case STARTED:
                        audioState = FLAudioManager.AudioState.PLAYING;
                        break;
                    default:
                        audioState = FLAudioManager.AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                audioState = FLAudioManager.AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                audioState = FLAudioManager.AudioState.NOT_PLAYING;
                // The toast appears only when the context is a FlipboardActivity in the
                // foreground; connectivity picks the online or offline text.
                if (context instanceof FlipboardActivity) {
                    FlipboardActivity activity = (FlipboardActivity) context;
                    if (activity.isForeground) {
                        if (NetworkManager.instance.isConnected()) {
                            FLToast.showError(activity, context.getString(R.string.audio_error_online));
                            break;
                        }
                        FLToast.showError(activity, context.getString(R.string.audio_error_offline));
                        break;
                    }
                }
                break;
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // Stays NOT_PLAYING unless the manager is both active and still preparing.
                audioState = (this.fragment.audioManager.isActive() && this.fragment.audioManager.isPreparing()) ? FLAudioManager.AudioState.BUFFERING : audioState;
                this.fragment.flipboardManager.runOnUiThread(new AudioActiveTask(this));
                break;
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                this.fragment.flipboardManager.runOnUiThread(new AudioInactiveTask(this));
                break;
            default:
                break;
        }
        // With no flip views, no page is updated, although the stream switch and posted task above
        // still take effect.
        if (this.fragment.flipViews != null) {
            for (FlippingContainer child : this.fragment.flipViews.getFlippableViews()) {
                // Each container's child is assumed to be a SectionPage; a page not yet attached
                // (null) is skipped.
                SectionPage sectionPage = (SectionPage) child.getChild();
                if (sectionPage != null) {
                    sectionPage.setAudioState(audioState, this.fragment.audioManager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Posted when audio becomes active, so the fragment reacts through runOnUiThread.
     */
    static class AudioActiveTask implements Runnable {
        final PageAudioObserver outer;

        AudioActiveTask(PageAudioObserver parent) {
            this.outer = parent;
        }

        @Override
        public void run() {
            this.outer.fragment.onAudioStateChanged();
        }
    }

    /**
     * Posted when audio becomes inactive; makes the same fragment call as AudioActiveTask.
     */
    static class AudioInactiveTask implements Runnable {
        final PageAudioObserver outer;

        AudioInactiveTask(PageAudioObserver parent) {
            this.outer = parent;
        }

        @Override
        public void run() {
            this.outer.fragment.onAudioStateChanged();
        }
    }
}

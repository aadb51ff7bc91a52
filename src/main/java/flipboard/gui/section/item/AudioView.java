package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;

/**
 * An audio item: its title and author, and what its audio does (a tap plays it: it buffers, then plays).
 */
public class AudioView extends SimpleItemView {

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** On a page of its own (full bleed) the item stands in the middle of the page, else at its top. */
    public void setFlippingUI(boolean fullPage) {
        setGravity(fullPage ? Gravity.CENTER : Gravity.TOP);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        setAudioState(FLAudioManager.AudioState.NOT_PLAYING, null);
        // A tap on the state is a tap on the item.
        findViewById(R.id.audio_state).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performClick();
            }
        });
    }

    /** Shows the state of the audio that plays when it is this item's; else that it does not play. */
    public void setAudioState(FLAudioManager.AudioState state, FeedItem playing) {
        boolean mine = item != null && item == playing;
        int text = !mine || state == FLAudioManager.AudioState.NOT_PLAYING ? R.string.audio_play
                : state == FLAudioManager.AudioState.BUFFERING ? R.string.audio_buffering : R.string.audio_playing;
        ((TextView) findViewById(R.id.audio_state)).setText(text);
    }
}

package flipboard.service;

import java.util.TimerTask;

/**
 * Timer task that forwards each tick to onTimerTick on the timer's background thread.
 */
class FlipboardManager$35 extends TimerTask {
    final /* synthetic */ FlipboardManager this$0;

    FlipboardManager$35(FlipboardManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.onTimerTick();
    }
}

package flipboard.service;

import flipboard.activities.FlipboardActivity;

class FlipboardManager$20 implements Runnable {
    final /* synthetic */ FlipboardManager this$0;

    FlipboardManager$20(FlipboardManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // updateForActivity is called with null, so no activity is tied to this run.
        this.this$0.updateForActivity((FlipboardActivity) null);
    }
}

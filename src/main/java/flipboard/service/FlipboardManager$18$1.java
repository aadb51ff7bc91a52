package flipboard.service;

import flipboard.toolbox.Observer;

class FlipboardManager$18$1 implements Observer {
    final /* synthetic */ FlipboardManager$18 this$1;

    FlipboardManager$18$1(FlipboardManager$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void update(Object observed, Object o, Object arg) {
        User.Message userMessage = (User.Message) o;
        // Login is reported as succeeded once the first sync ends either way, so a failed sync
        // does not stop sign-in.
        if (userMessage == User.Message.SYNC_FAILED || userMessage == User.Message.SYNC_SUCCEEDED) {
            ((User) observed).removeObserver(this);
            this.this$1.val$observer.update(this.this$1.this$0, FlipboardManager.LoginMessage.SUCCEEDED, null);
            this.this$1.this$0.sectionsAndAccountObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
        }
    }
}

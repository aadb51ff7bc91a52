package flipboard.activities;

import rx.functions.Func1;

/**
 * The screen name field's text, as the availability check takes it.
 */
class UpdateAccountActivity$7 implements Func1<CharSequence, String> {
    final UpdateAccountActivity activity;

    UpdateAccountActivity$7(UpdateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public String call(CharSequence text) {
        return text.toString();
    }
}

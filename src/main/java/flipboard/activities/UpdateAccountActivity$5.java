package flipboard.activities;

import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.service.FlapClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Asks the server whether the typed screen name is free. The answer is kept for that name (checkedScreenname,
 * nameAvailable); when the check ends, either way, UpdateAccountActivity$5$2 ends the pending state.
 */
class UpdateAccountActivity$5 implements Func1<String, Observable<CheckUsernameResponse>> {
    final UpdateAccountActivity activity;

    UpdateAccountActivity$5(UpdateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<CheckUsernameResponse> call(final String screenname) {
        return FlapClient.getClient().checkUsernameAvailability(screenname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<CheckUsernameResponse>() {
                    @Override
                    public void call(CheckUsernameResponse response) {
                        activity.checkedScreenname = screenname;
                        activity.nameAvailable = response.success && response.available;
                    }
                })
                .doAfterTerminate(new UpdateAccountActivity$5$2(this));
    }
}

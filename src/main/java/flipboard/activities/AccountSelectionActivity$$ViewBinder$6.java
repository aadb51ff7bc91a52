package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.util.AccountHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Handles the WeChat button. The token arrives on the main thread through the subscription below.
 */
class AccountSelectionActivity$$ViewBinder$6 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$6(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        final AccountSelectionActivity activity = this.val$target;
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.wechat);
        Observable observable = WeChatServiceManager.getAuthObservable().compose(BindTransformer.<String>bind(activity)).observeOn(AndroidSchedulers.mainThread());
        // Stored so onDestroy can unsubscribe it.
        activity.subscription = observable.subscribe(new SubscriberAdapter() {
            @Override
            public void onNext(Object obj) {
                // The auth stream emits the access token as a String.
                String accessToken = (String) obj;
                activity.showProgressDialog();
                AccountHelper.loginWithToken("wechat", accessToken, activity.loginOnly, activity);
            }

            @Override
            public void onError(Throwable throwable) {
                activity.showError(null);
            }
        });
        // Sent only after the subscription exists, so the returned token cannot be missed.
        activity.weChatServiceManager.sendAuthRequest();
    }
}

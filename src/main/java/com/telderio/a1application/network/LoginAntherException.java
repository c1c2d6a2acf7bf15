/*
 * Unchecked exception whose constructor also schedules a re-login prompt by emitting one item on
 * the Android main thread, which calls showLoginAlert. That method logs the user out and shows a
 * non-cancelable DialogOnlyLogin on the top activity, and confirming it opens UserLoginActivity
 * through gotoLogin. Because the prompt is posted, the dialog work runs on the main thread
 * whichever thread creates the exception.
 */
package com.telderio.a1application.network;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.telderio.a1application.R;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.dialogs.DialogOnlyLogin;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.X;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class LoginAntherException extends RuntimeException{

    public LoginAntherException() {

        // just(1) only carries the hop to the main thread; its value is unused, and errors and
        // completion are ignored.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        showLoginAlert();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showLoginAlert() {
        X.d("LoginAntherException", "showLoginAlert");
        Activity topActivity = ActivityManager.top();
        // Nothing is shown when no activity is on top or the user is not logged in.
        if (topActivity != null && UserManager.getManager(topActivity).isLogin()) {

            // Logout uses the application context, while the dialog needs the top activity's
            // fragment manager.
            UserManager.getManager(HJApplication.getContext()).logout(); // 清除用户session，重新登陆
            DialogOnlyLogin dialogOnlyLogin = new DialogOnlyLogin();
            dialogOnlyLogin.setButtonclicklistener(new DialogOnlyLogin.OnclickButtonlistener() {
                @Override
                public void cancel(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void confirm(DialogFragment dialog) {
                    gotoLogin();
                    dialog.dismiss();
                }
            });
            // With cancelable off, back press and taps outside cannot close it; only the cancel
            // and confirm buttons dismiss it.
            dialogOnlyLogin.setCancelable(false);
            dialogOnlyLogin.show(topActivity.getFragmentManager(), "onlyLogin");
        }
    }

    private void gotoLogin() {
        Activity topActivity = ActivityManager.top();
        // With no activity on top, confirm only dismisses the dialog.
        if (topActivity != null) {
            Intent intent = new Intent();
            intent.setClass(topActivity, UserLoginActivity.class);
            topActivity.startActivity(intent);
            // The login screen enters with activity_translate_in while the current activity leaves
            // with no_anim.
            topActivity.overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);
        }
    }

}

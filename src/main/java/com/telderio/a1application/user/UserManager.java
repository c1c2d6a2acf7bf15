/*
 * Keeps the signed-in user in a process-wide singleton that restores it from AppTray storage on
 * first use. saveUser compares the new user with the previous one and with the last remembered
 * user code. It then stores or removes the keys, syncs cookies, posts an RxBusBean for a logout,
 * same-user relogin, account switch or first login, and moves the push aliases to match. The
 * context field is set only in getManager.
 */
package com.telderio.a1application.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.push.PushManager;
import com.telderio.a1application.utils.AppTray;
import com.huju.library.rxbus.RxBus;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * @description：a1服务云管理用户相关的所有事件
 * 职责：管理用户的登陆退出信息
 */
public class UserManager {

    /**
     * Application context from the latest getManager call; the constructor reads a local context
     * instead, so this field stays null until getManager runs.
     */
    private Context context;

    /**
     * Code and mobile of the last user that had a code, captured in saveUser. They outlive a
     * logout and let dealUserWork tell a relogin of the same account from a switch.
     */
    private String oldUserCode;
    private String oldUserMobile;
    /**
     * Current user, or null when logged out; isLogin also demands a non-empty user code.
     */
    private User user;

    /**
     * Runs once, on first access to UserManagerHolder, and rebuilds the user from the stored
     * strings only when the isLogin flag was saved as true.
     */
    private UserManager() {
        Context context = HJApplication.getContext();
        boolean isLogin = AppTray.getSharedBoolean(context, "isLogin");
        if (isLogin) {
            user = new User();
            user.setAvatar(AppTray.getSharedString(context, "mAvatar"));
            user.setUserCode(AppTray.getSharedString(context, "userCode"));
            user.setMobile(AppTray.getSharedString(context, "phoneNUmber"));
            user.setClientId(AppTray.getSharedString(context, "clientId"));
            user.setHouseNum(AppTray.getSharedString(context, "houseNum"));
        } else {
            user = null;
        }
    }

    /**
     * Returns the single instance and replaces its context with the application context of the one
     * passed, so later storage, cookie and push calls hold no activity.
     */
    public static final UserManager getManager(Context context) {
        UserManager manager = UserManagerHolder.INSTANCE;
        manager.context = context != null ? context.getApplicationContext() : null;
        return manager;
    }

    public String getOldUserCode() {
        return oldUserCode;
    }

    public String getOldUserMobile() {
        return oldUserMobile;
    }

    public void cleanOldMobile() {
        oldUserMobile = null;
    }

    @Nullable
    public User getUser() {
        return user;
    }

    @Nullable
    public String getUserCode() {
        if (isLogin()) {
            return user.getUserCode();
        } else {
            return null;
        }
    }

    @Nullable
    public String getUserAvatar() {
        if (isLogin()) {
            return user.getAvatar();
        } else {
            return null;
        }
    }

    @Nullable
    public String getUserMobile() {
        if (isLogin()) {
            return user.getMobile();
        } else {
            return null;
        }
    }

    public boolean isLogin() {
        return user != null &&
                !TextUtils.isEmpty(user.getUserCode());
    }

    /**
     * Example: with user A logged in, saveUser(null) remembers A's code and mobile, nulls the user
     * and logs out. A later saveUser(B) finds no previous user, but oldUserCode still holds A's
     * code, so B counts as an account switch.
     */
    public void saveUser(@Nullable User user) {
        User oldUser = this.user;
        if (null != oldUser && null != oldUser.getUserCode()) {
            oldUserCode = oldUser.getUserCode();
            oldUserMobile = oldUser.getMobile();
        }
        this.user = user;
        if (null == user) {
            dealLogout(oldUser);
        } else {
            dealLogin(oldUser);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        saveUser(null);
    }


    /**
     * Persists the new user and syncs cookies before the bus message and alias work; oldUser is
     * null for a login after a logout.
     */
    private void dealLogin(User oldUser) {
        saveToAppTrayWithUser();
        CookieManager.getInstance().asycCookies(context);
        dealUserWork(oldUser);
    }

    /**
     * 处理退出
     */
    private void dealLogout(User oldUser) {
        // Does nothing when the previous user was null or had no code, so a second logout posts no
        // further message.
        String oldUserCode = null;
        if (null != oldUser) {
            oldUserCode = oldUser.getUserCode();
        }
        if (null != oldUserCode) {
            removeFromAppTrayForUser();
            CookieManager.getInstance().asycCookies(context);
            // dealUserWork is handed to the Android main thread after storage and cookies are
            // cleared; by then user is null, so it takes the logout branch.
            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(Integer integer) {
                    dealUserWork(oldUser);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Needs user to be non-null; a missing avatar is stored as an empty string. LastuserCode is
     * written here but is not removed on logout.
     */
    private void saveToAppTrayWithUser() {
        AppTray.putSharedString(context, "userCode", user.getUserCode());
        if (user.getAvatar() == null) {
            Logger.d("没有头像");
            AppTray.putSharedString(context, "mAvatar", "");
        } else {
            Logger.d("储存头像url：" + user.getAvatar());
            AppTray.putSharedString(context, "mAvatar", user.getAvatar());
        }
        AppTray.putSharedString(context, "phoneNUmber", user.getMobile());
        AppTray.putSharedString(context, "houseNum", user.getHouseNum());
        AppTray.putSharedString(context, "LastuserCode", user.getUserCode());
        AppTray.putSharedBoolean(context, "isLogin", true);
    }

    private void removeFromAppTrayForUser() {
        // Raises onLogOut and drops isLogin, so the constructor starts with no user on the next
        // launch.
        AppTray.putSharedBoolean(context, "onLogOut", true);
        AppTray.remove(context, "userCode");
        AppTray.remove(context, "mAvatar");
        AppTray.remove(context, "phoneNUmber");
        AppTray.remove(context, "houseNum");
        AppTray.remove(context, "isLogin");
    }


    private void dealUserWork(@Nullable User oldUser) {
        String newUserCode = null;
        if (null != user) {
            newUserCode = user.getUserCode();
        }
        // No user before or after means nothing to announce. A new user whose code is null,
        // replacing an existing one, takes the logout branch.
        if (newUserCode == null && oldUser == null) {
            return;
        } else if (newUserCode == null) {
            dealUserLogoutWork(oldUser);
        } else if (TextUtils.equals(newUserCode, oldUserCode)) {

            // Same code as the remembered one: only a login after a logout (oldUser null) is
            // announced, and saving the same logged-in user again posts nothing.
            if (null == oldUser) {
                dealUserReloginWork();
            }
        } else {
            // Different code: a switch if any account was seen before, even one that has since
            // logged out, otherwise a first login. With oldUser null, the alias removal in the
            // switch does nothing.
            if (null != oldUserCode) {
                dealChangeUserLoginWork(oldUser);
            } else {
                dealUserFirstLoginWork();
            }
        }
    }

    // 退出时通知刷新并清除cookie，移除推送别名
    private void dealUserLogoutWork(@Nullable User oldUser) {
        Logger.d("发送全局退出成功消息");
        RxBusBean rxBusBean = new RxBusBean();
        rxBusBean.setIsrefresh(true);
        rxBusBean.setClearCookies(true);
        rxBusBean.setLoginSuss(false);
        postUserInfo(rxBusBean);
        removeAlias(oldUser);
    }

    private void dealUserReloginWork() {
        Logger.d("发送重新成登录消息");
        RxBusBean rxBusBean = new RxBusBean();
        rxBusBean.setSameUser(true);
        rxBusBean.setLoginSuss(true);
        postUserInfo(rxBusBean);
        addAlias(user);
    }

    private void dealChangeUserLoginWork(@Nullable User oldUser) {
        RxBusBean rxBusBean = new RxBusBean();
        Logger.d("发送全局更换用户登录成功消息");
        rxBusBean.setSameUser(false);
        rxBusBean.setLoginSuss(true);
        postUserInfo(rxBusBean);
        addAlias(user);
        removeAlias(oldUser);
    }

    private void dealUserFirstLoginWork() {
        Logger.d("发送全局用户首次登录成功消息");
        RxBusBean rxBusBean = new RxBusBean();
        rxBusBean.setLoginSuss(true);
        postUserInfo(rxBusBean);
        addAlias(user);
    }

    private void postUserInfo(RxBusBean rxBusBean) {
        RxBus.getInstance().send(rxBusBean);
    }

    /**
     * 添加别名
     *
     * @param aUser
     */
    public void addAlias(@android.support.annotation.NonNull User aUser) {
        // Registers the user's code and mobile with PushManager as two aliases, one per
        // PushAliasType; a null user is skipped.
        if (null != aUser) {
            PushManager.getManager(context).addAlias(aUser.getUserCode(), PushAliasType.userCode);
            PushManager.getManager(context).addAlias(aUser.getMobile(), PushAliasType.mobile);
        }
    }

    /**
     * 清除别名
     *
     * @param aUser
     */
    public void removeAlias(@android.support.annotation.NonNull User aUser) {
        // Undoes addAlias for both aliases; a null user is skipped.
        if (null != aUser) {
            PushManager.getManager(context).removeAlias(aUser.getUserCode(), PushAliasType.userCode);
            PushManager.getManager(context).removeAlias(aUser.getMobile(), PushAliasType.mobile);
        }
    }

    /**
     * Alias type strings passed to PushManager; interface fields are implicitly public static
     * final.
     */
    interface PushAliasType {
        String userCode = "USER_CODE";
        String mobile = "MOBILE";
    }


    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on the first getManager call, under
     * its class-initialisation lock.
     */
    private static class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();
    }
}

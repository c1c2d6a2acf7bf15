/*
 * Hosts the app's three bottom tabs (home, pay list and person), switching between them by hiding
 * and showing fragments in one container, and requires login before the pay list tab opens. On
 * creation it restores the last selected tab, subscribes to RxBus tab and application events, and
 * asks the upgrade presenter to check for an update. Only when that check completes or fails does
 * it request location permission and start locating. City choices arrive through showChooseType,
 * are stored in AppTray under cityCode and cityName, and are announced as an RxBusBean with
 * location set. The back key on the task root needs two presses within two seconds to quit the
 * app.
 */
package com.telderio.a1application.mvp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telderio.a1application.R;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.bussiness.upgrade.DownloadProgressDialogWorker;
import com.telderio.a1application.bussiness.upgrade.UpgradeDialogWorker;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.DialogCheckCity;
import com.telderio.a1application.dialogs.DialogCityCheck;
import com.telderio.a1application.model.bean.ApplicationEvent;
import com.telderio.a1application.model.bean.City;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.home.fragment.HomeFragment;
import com.telderio.a1application.mvp.home.presenter.CitySelector;
import com.telderio.a1application.mvp.home.presenter.i.CityChooseShowTypeCallback;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.mine.fragment.PersonFragment;
import com.telderio.a1application.mvp.paylist.fragment.PayListFragment;
import com.telderio.a1application.mvp.push.PushManager;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation pairs the location methods below with MainActivityPermissionsDispatcher, which
 * checks and requests both location permissions before it runs locationPermission.
 */
@RuntimePermissions
public class MainActivity extends BaseActivity implements CityChooseShowTypeCallback, UpgradeContract.View {
    private static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on LOGIN_RECODE, so a
     * result from the city list goes straight to the superclass.
     */
    private static final int LOGIN_RECODE = 101;
    private static final int CHECK_CITY_RECODE = 102;

    /**
     * Page name reported to the analytics agent. It is opened in onResume and closed in onPause,
     * so each visible period is timed.
     */
    private final String mPageName = "MainHome";

    @BindView(R.id.tab_rb_a)
    RelativeLayout tabRbA;
    @BindView(R.id.tab_rb_b)
    RelativeLayout tabRbB;
    @BindView(R.id.tab_rb_c)
    RelativeLayout tabRbC;
    @BindView(R.id.tab_rb_a_image)
    ImageView tabRbAImage;
    @BindView(R.id.tab_rb_a_text)
    TextView tabRbAText;
    @BindView(R.id.tab_rb_b_image)
    ImageView tabRbBImage;
    @BindView(R.id.tab_rb_b_text)
    TextView tabRbBText;
    @BindView(R.id.tab_rb_c_image)
    ImageView tabRbCImage;
    @BindView(R.id.tab_rb_c_text)
    TextView tabRbCText;

    /**
     * Fragments by tab position: 0 is home, 1 is pay list, 2 is person. The position is also the
     * fragment tag, which lets initFragmentsData find instances the FragmentManager kept across
     * recreation instead of adding duplicates.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the highlighted tab. It is saved in onSaveInstanceState and read back in onCreate
     * and onRestoreInstanceState.
     */
    private int currentCheckedIndex = 0;

    private Disposable tabDisposable;
    private Disposable applicationStatusDisposable;

    //定位工具类
    private CitySelector citySelector;

    /**
     * Flag for the double-press exit. It is static, so all instances of this activity share it.
     */
    private static boolean isExit = false;

    /**
     * Created the first time upgradeConfirmWork downloads, then reused for later downloads.
     */
    private DownloadProgressDialogWorker downloadProgressDialogWorker;
    private UpgradeContract.Presenter upgradePresenter;

    /**
     * Any message clears the exit flag. exit posts one message delayed by 2000 ms, and that delay
     * is the window for the second press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Order matters here. The fragment list must exist before checkFragment indexes into it, and
     * the saved index is read first so a recreated activity reopens its last tab. The update check
     * runs last, because its completion and error callbacks are what start location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        translucentStatusBar();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // 定位城市
        citySelector = new CitySelector(this);

        initFragmentsData();
        if(savedInstanceState != null){
            currentCheckedIndex = savedInstanceState.getInt("currentCheckedIndex", 0);
        }
        checkFragment(currentCheckedIndex);

        tabRbA.setOnClickListener(new MyOnClickListener(0));
        tabRbB.setOnClickListener(new MyOnClickListener(1));
        tabRbC.setOnClickListener(new MyOnClickListener(2));

        registerEvent();

        // 初始化更新
        upgradePresenter = new UpgradePresenter(this);
        upgradePresenter.setCheckupdateTimeInterval(0);
        checkUpdate();
    }

    /**
     * Rebuilds the list in tab order. A fragment found under its tag is reused, and a new one is
     * created only when none is attached. Clearing first keeps exactly three entries when this
     * runs again from onRestoreInstanceState.
     */
    private void initFragmentsData() {
        mFragments.clear();

        Fragment homeFragment = getFragmentManager().findFragmentByTag("0");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        Fragment payListFragment = getFragmentManager().findFragmentByTag("1");
        if (payListFragment == null) {
            payListFragment = new PayListFragment();
        }
        Fragment personFragment = getFragmentManager().findFragmentByTag("2");
        if(personFragment == null){
            personFragment = new PersonFragment();
        }
        mFragments.add(homeFragment);
        mFragments.add(payListFragment);
        mFragments.add(personFragment);
    }

    private void registerEvent() {
        // Any RxTabEvent sent on the bus switches to its tab index. Delivery moves to the main
        // thread because checkFragment touches views and fragment transactions.
        tabDisposable = RxBus.getInstance().toObservable(RxTabEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxTabEvent>() {
                    @Override
                    public void accept(@NonNull RxTabEvent rxTabEvent) throws Exception {
                        checkFragment(rxTabEvent.getTab());
                    }
                });

        //注册是否更新提示的监听
        applicationStatusDisposable = RxBus.getInstance().toObservable(ApplicationEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApplicationEvent>() {
                    @Override
                    public void accept(@NonNull ApplicationEvent applicationEvent) throws Exception {
                        // Only the ACTIVE status does anything. It calls showUpdateIfNeed(false),
                        // the same call made after the upgrade dialogs close, and then starts a
                        // fresh update check.
                        switch (applicationEvent.getStatus()) {
                            case ACTIVE:
                                upgradePresenter.showUpdateIfNeed(false);
                                checkUpdate();
                                break;
                            default:break;
                        }
                    }
                });
    }

    /**
     * Callback entry for city choice. The type selects one of the four flows in showCityChoose.
     */
    @Override
    public void showChooseType(int type) {
        showCityChoose(type);
    }

    private void permissionLocation() {
        // This dispatcher call follows the name of the method annotated with @NeedsPermission.
        // Renaming locationPermission means changing this call to match.
        MainActivityPermissionsDispatcher.locationPermissionWithCheck(this);
    }

    /**
     * Opens login for a result. The tab switch to the pay list waits for onActivityResult.
     */
    public void login() {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        startActivityForResult(intent, LOGIN_RECODE);
        overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);
    }

    public void checkCity() {
        Intent intent = new Intent();
        intent.setClass(this, CityListActivity.class);
        startActivityForResult(intent, CHECK_CITY_RECODE);
    }

    /**
     * Fills as many of the three name slots as the existing city list has entries. A list of zero,
     * or of four or more, leaves all three slots unset. Each button handler reads the list at its
     * fixed position 0, 1 or 2 when pressed.
     */
    private void showThreeCityDialog() {
        DialogCityCheck dialogCityCheck = new DialogCityCheck();
        if (citySelector.getExistCityList().size() == 1) {
            dialogCityCheck.setCityNameOne(citySelector.getExistCityList().get(0).getCityName());
        } else if (citySelector.getExistCityList().size() == 2) {
            dialogCityCheck.setCityNameOne(citySelector.getExistCityList().get(0).getCityName());
            dialogCityCheck.setCityNameTwo(citySelector.getExistCityList().get(1).getCityName());
        } else if (citySelector.getExistCityList().size() == 3) {
            dialogCityCheck.setCityNameOne(citySelector.getExistCityList().get(0).getCityName());
            dialogCityCheck.setCityNameTwo(citySelector.getExistCityList().get(1).getCityName());
            dialogCityCheck.setCityNameThree(citySelector.getExistCityList().get(2).getCityName());
        }

        dialogCityCheck.setButtonclicklistener(new DialogCityCheck.OnclickButtonlistener() {
            @Override
            public void btnCityOne(DialogFragment dialog) {
                // The stored city changes only when the chosen code differs from the saved one. In
                // that case the code and name are written, cookies are resynced, and an RxBusBean
                // with location true is broadcast. Picking the current city skips all of that but
                // still dismisses the dialog and shows the card message.
                String oldCode = AppTray.getSharedString(MainActivity.this, "cityCode");
                String code = citySelector.getExistCityList().get(0).getCityCode();
                if (!TextUtils.equals(oldCode, code)) {
                    String name = citySelector.getExistCityList().get(0).getCityName();
                    AppTray.putSharedString(MainActivity.this, "cityCode", code);
                    AppTray.putSharedString(MainActivity.this, "cityName", name);
                    CookieManager.getInstance().asycCookies(MainActivity.this);
                    RxBusBean rxBusBean = new RxBusBean();
                    rxBusBean.setLocation(true);
                    RxBus.getInstance().send(rxBusBean);
                }
                dialog.dismiss();
                showCardMessage();
            }

            @Override
            public void btnCityTwo(DialogFragment dialog) {
                // Same steps as the first button, using the city at position 1.
                String oldCode = AppTray.getSharedString(MainActivity.this, "cityCode");
                String code = citySelector.getExistCityList().get(1).getCityCode();
                if (!TextUtils.equals(oldCode, code)) {
                    String name = citySelector.getExistCityList().get(1).getCityName();
                    AppTray.putSharedString(MainActivity.this, "cityCode", code);
                    AppTray.putSharedString(MainActivity.this, "cityName", name);
                    CookieManager.getInstance().asycCookies(MainActivity.this);
                    RxBusBean rxBusBean = new RxBusBean();
                    rxBusBean.setLocation(true);
                    RxBus.getInstance().send(rxBusBean);
                }
                dialog.dismiss();
                showCardMessage();
            }

            @Override
            public void btnCityThree(DialogFragment dialog) {
                // Same steps as the first button, using the city at position 2.
                String oldCode = AppTray.getSharedString(MainActivity.this, "cityCode");
                String code = citySelector.getExistCityList().get(2).getCityCode();
                if (!TextUtils.equals(oldCode, code)) {
                    String name = citySelector.getExistCityList().get(2).getCityName();
                    AppTray.putSharedString(MainActivity.this, "cityCode", code);
                    AppTray.putSharedString(MainActivity.this, "cityName", name);
                    CookieManager.getInstance().asycCookies(MainActivity.this);
                    RxBusBean rxBusBean = new RxBusBean();
                    rxBusBean.setLocation(true);
                    RxBus.getInstance().send(rxBusBean);
                }
                dialog.dismiss();
                showCardMessage();
            }
        });
        Logger.d("在这 坏的" + Thread.currentThread());
        // Not cancelable, so the dialog closes only through one of its city buttons.
        dialogCityCheck.setCancelable(false);
        dialogCityCheck.show(getFragmentManager(), "CityThreeDialog");
    }

    /**
     * Runs after every three-city choice, whether or not the city changed.
     */
    private void showCardMessage() {
        X.d(TAG, "showCardMessage");
        PushManager.showCardMessage(this);
    }

    /**
     * Asks whether to use the located city named by citySelector.mCity. Unlike the three-city
     * dialog, confirming broadcasts the location RxBusBean even when the code is unchanged. Cancel
     * only dismisses, and the stored city stays as it was.
     */
    private void showCityAskDialog() {
        DialogCheckCity dialogCheckCity = new DialogCheckCity();
        dialogCheckCity.setTile("当前定位城市为“" + citySelector.mCity + "”，是否使用当前城市");
        dialogCheckCity.setButtonclicklistener(new DialogCheckCity.OnclickButtonlistener() {
            @Override
            public void cancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirm(DialogFragment dialog) {
                String oldCode = AppTray.getSharedString(MainActivity.this, "cityCode");
                String code = citySelector.mCode;
                if (!TextUtils.equals(oldCode, code)) {
                    String name = citySelector.mCity;
                    AppTray.putSharedString(MainActivity.this, "cityCode", code);
                    AppTray.putSharedString(MainActivity.this, "cityName", name);
                    CookieManager.getInstance().asycCookies(MainActivity.this);
                }
                RxBusBean rxBusBean = new RxBusBean();
                rxBusBean.setLocation(true);
                RxBus.getInstance().send(rxBusBean);
                dialog.dismiss();
            }
        });
        dialogCheckCity.show(getFragmentManager(), "cityAskDialog");
        dialogCheckCity.setCancelable(false);
    }

    /**
     * Does the same storage and broadcast as confirming the ask dialog, but without a prompt. It
     * serves the USE_THIS_CITY type.
     */
    private void useThisCity() {
        String oldCode = AppTray.getSharedString(MainActivity.this, "cityCode");
        String code = citySelector.mCode;
        if (!TextUtils.equals(oldCode, code)) {
            String name = citySelector.mCity;
            AppTray.putSharedString(MainActivity.this, "cityCode", code);
            AppTray.putSharedString(MainActivity.this, "cityName", name);
            CookieManager.getInstance().asycCookies(MainActivity.this);
        }
        RxBusBean rxBusBean = new RxBusBean();
        rxBusBean.setLocation(true);
        RxBus.getInstance().send(rxBusBean);
    }

    /**
     * Maps each type constant to one flow; any other value does nothing.
     */
    private void showCityChoose(int type) {
        switch (type) {
            case C.CityDialogTIpsType.SHOW_CITY_LIST:
                checkCity();
                break;
            case C.CityDialogTIpsType.SHOW_CITY_DIALOG:
                showThreeCityDialog();
                break;
            case C.CityDialogTIpsType.SHOW_ASK_DIALOG:
                showCityAskDialog();
                break;
            case C.CityDialogTIpsType.USE_THIS_CITY:
                useThisCity();
                break;
        }
    }

    /**
     * Click handler bound to one tab position, fixed at construction.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        private MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Position 1 needs a logged-in user. Otherwise the login screen opens, and the switch
            // happens later in onActivityResult.
            if (index == 1) {//预约列表
                if (UserManager.getManager(MainActivity.this).isLogin()) {
                    //已经登录
                    checkFragment(index);
                } else {
                    login();
                }
            } else {
                checkFragment(index);
            }
        }
    }

    /**
     * Switches tabs in one transaction and repaints the bar. The old index is captured before
     * currentCheckedIndex changes so the previous fragment can be hidden. For example, going from
     * 0 to 2 hides home and then either adds person under tag "2" or shows it if it was hidden.
     * Reselecting 0 hides nothing and shows home only if it was hidden.
     */
    private synchronized void checkFragment(int idx) {
        X.d(TAG, "change tab to index: %d", idx);
        int oldIndex = currentCheckedIndex;
        currentCheckedIndex = idx;
        resetImg();
        mainTabColor(idx);
        // An index outside 0 to 2 makes mFragments.get throw. By then resetImg has cleared every
        // tab and mainTabColor has lit none, so the catch relights the previous tab.
        try {
            Fragment fragment = mFragments.get(idx);
            Fragment oldFragment = mFragments.get(oldIndex);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            //切换前隐藏之前的Fragment
            if (idx != oldIndex && oldFragment.isAdded() && !oldFragment.isHidden()) {
                fragmentTransaction.hide(oldFragment);
            }

            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.content, fragment, String.valueOf(idx));
            } else if (fragment.isHidden()) {
                fragmentTransaction.show(fragment);
            }
            // commitAllowingStateLoss lets the switch commit even when it runs after
            // onSaveInstanceState, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            X.d(TAG, "change tab to index: %d, exception: %s", idx, e.getLocalizedMessage());
            mainTabColor(oldIndex);
        }
    }

    /**
     * Puts all three tabs into the unselected icon and text color, so mainTabColor only has to
     * light one.
     */
    private void resetImg() {
        tabRbAImage.setImageResource(R.mipmap.un_home);
        tabRbAText.setTextColor(getResources().getColor(R.color.zi_color_nor));
        tabRbBImage.setImageResource(R.mipmap.un_paylist);
        tabRbBText.setTextColor(getResources().getColor(R.color.zi_color_nor));
        tabRbCImage.setImageResource(R.mipmap.un_person);
        tabRbCText.setTextColor(getResources().getColor(R.color.zi_color_nor));
    }

    /**
     * 改变颜色、图片
     */
    private void mainTabColor(int item) {
        if (item == 0) {
            tabRbAImage.setImageResource(R.mipmap.home);//点亮底部'首页'TAB
            tabRbAText.setTextColor(getResources().getColor(R.color.home_text));
        } else if (item == 1) {
            tabRbBImage.setImageResource(R.mipmap.paylist);//点亮底部'预约列表' TAB
            tabRbBText.setTextColor(getResources().getColor(R.color.home_text));
        } else if (item == 2) {
            tabRbCImage.setImageResource(R.mipmap.person);//点亮底部 '我的'TAB
            tabRbCText.setTextColor(getResources().getColor(R.color.home_text));
        }

    }

    /**
     * Releases both bus subscriptions taken in registerEvent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(tabDisposable);
        RxBus.getInstance().unregister(applicationStatusDisposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null result intent from the login screen is taken as a completed login and opens
        // the pay list tab. A null intent leaves the current tab in place.
        if (requestCode == LOGIN_RECODE && data != null) {
            checkFragment(1);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first press arms the flag, shows a toast and schedules the reset. A second press before
     * the reset finishes the activity and ends the process. For example, presses at 0 ms and 1500
     * ms quit the app, while presses at 0 ms and 2500 ms only show the toast twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);

        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super. On the task root it goes through the
        // double-press exit; otherwise it falls back to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTaskRoot()) {
                exit();
            } else {
                onBackPressed();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Runs once both location permissions are granted. It starts locating and sets the
     * application-wide flag that beginLocation checks, so permission is not requested again.
     */
    @NeedsPermission(value = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void locationPermission() {
        citySelector.startLocation();
        HJApplication.getInstance().setLocation(true);
    }

    /**
     * Explains the request first. proceed re-issues the system request, and cancel leads to
     * showDeniedForLocation.
     */
    @OnShowRationale(value = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("允许\"慧生活\"在您使用该应用时访问您的位置吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    request.proceed();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    request.cancel();
                    dialog.dismiss();
                }).setCancelable(false)
                .show();
    }

    /**
     * Location still starts after a denial, and the application flag is set just as when
     * permission is granted.
     */
    @OnPermissionDenied(value = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showDeniedForLocation() {
        Toast.makeText(this, "获取定位权限失败", Toast.LENGTH_SHORT).show();
        citySelector.startLocation();
        HJApplication.getInstance().setLocation(true);
    }

    /**
     * Only shows a toast. Location does not start and the application flag stays unset, so the
     * next beginLocation asks again.
     */
    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showNeverAskForLocation() {
        Toast.makeText(this, "获取定位权限失败：请到系统设置中更改", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the system result to the dispatcher, which then calls the granted, denied or never-ask
     * method above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * Called from both update-check outcomes. The application-wide flag stops later checks, such
     * as those set off by ACTIVE events, from requesting location again.
     */
    private void beginLocation() {
        // 已经开始定位，就不再定位了
        if (HJApplication.getInstance().isLocation()) {
            return;
        }
        permissionLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentCheckedIndex", currentCheckedIndex);
    }

    /**
     * Rebuilds the list from the tags and reapplies the saved index, repeating what onCreate does
     * with the saved bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initFragmentsData();
        currentCheckedIndex = savedInstanceState.getInt("currentCheckedIndex", 0);
        checkFragment(currentCheckedIndex);
    }

    private void checkUpdate() {
        upgradePresenter.checkUpdate(false);
    }

    /**
     * A presenter passed in here replaces the one built in onCreate, and every later upgrade call
     * uses it.
     */
    @Override
    public void setPresenter(UpgradeContract.Presenter presenter) {
        upgradePresenter = presenter;
    }

    // 更新确认操作
    private void upgradeConfirmWork() {
        // 已经下载则弹出安装界面，并且将弹出状态设置为false
        // 没有下载则是下载apk，并且设置进度条显示
        if (upgradePresenter.haveDownloadedApk()) {
            upgradePresenter.installApk();
            upgradePresenter.setShowing(false);
            upgradePresenter.showUpdateIfNeed(false);
        } else {
            // The worker is bound to whichever activity is on top when it is first created. Its
            // dismiss task clears the showing flag and calls showUpdateIfNeed(false), the same
            // reset done after an install.
            if (downloadProgressDialogWorker == null) {
                //最上层弹出进度对话框
                downloadProgressDialogWorker = new DownloadProgressDialogWorker(ActivityManager.top());
            }

            downloadProgressDialogWorker.observeDownloadProgress(new DownloadProgressDialogWorker.Task() {
                @Override
                public void dismiss() {
                    upgradePresenter.setShowing(false);
                    upgradePresenter.showUpdateIfNeed(false);
                }
            });
            upgradePresenter.beginDownloadApk();
        }
    }

    /**
     * For a forced update, confirming runs upgradeConfirmWork. When the worker reports the dialog
     * was not shown, the presenter's showing flag is set to true.
     */
    private void showForceUpgrade(String versionName, final String upgradeInfo) {
        boolean isShow = UpgradeDialogWorker.showForceUpgrade(ActivityManager.top(), versionName, upgradeInfo, () -> upgradeConfirmWork());

        // 没有弹出
        if (!isShow) {
            upgradePresenter.setShowing(true);
        }
    }

    /**
     * For an optional update, cancel clears the showing flag and confirm takes the same path as a
     * forced update.
     */
    private void showUpgrade(String versionName, final String upgradeInfo) {

        boolean isShow = UpgradeDialogWorker.showOptionalUpgrade(ActivityManager.top(), versionName, upgradeInfo,
                new UpgradeDialogWorker.OptionalTask() {
                    @Override
                    public void cancel() {
                        upgradePresenter.setShowing(false);
                    }

                    @Override
                    public void confirm() {
                        upgradeConfirmWork();
                    }
                });

        // 没有弹出
        if (!isShow) {
            upgradePresenter.setShowing(true);
        }
    }

    /**
     * Presenter callback: isForce chooses between the forced and the optional dialog.
     */
    @Override
    public void showUpgrade(boolean isForce, String versionName, String upgradeInfo) {
        if (isForce) {
            //强制更新
            showForceUpgrade(versionName, upgradeInfo);
        } else {
            //可选更新
            showUpgrade(versionName, upgradeInfo);
        }
    }

    @Override
    public void beginCheckUpdate() {

    }

    /**
     * Location waits for the update check to finish, so both the completion and the error callback
     * call beginLocation.
     */
    @Override
    public void checkUpdateOnComplete() {
        beginLocation();
    }

    @Override
    public void checkUpdateOnError(Throwable e) {
        beginLocation();
    }
}

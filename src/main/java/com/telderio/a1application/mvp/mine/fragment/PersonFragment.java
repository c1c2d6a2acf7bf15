/*
 * Runs the personal-center screen: it shows the signed-in user's avatar, masked phone number,
 * house count, unread-suggestion marker and app version, or placeholders when signed out.
 * dealLoginStatus is the single refresh routine; it runs on view creation, when the fragment is
 * shown again, on RxBus login, logout and app-active events, and after the suggestion or house
 * pages return. Tapping the avatar area passes a camera and a storage permission check in turn
 * before a bottom popup offers camera, gallery or cancel. The chosen picture goes to
 * EditHdActivity, and its returned bytes are saved and uploaded as the new avatar. Logout and
 * update checks each go through a dialog or presenter that calls back into this fragment.
 */
package com.telderio.a1application.mvp.mine.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telderio.a1application.R;
import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.base.BaseFragment;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.bussiness.upgrade.DownloadProgressDialogWorker;
import com.telderio.a1application.bussiness.upgrade.UpgradeDialogWorker;
import com.telderio.a1application.bussiness.upgrade.UpgradeManager;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.DialogPayCashier;
import com.telderio.a1application.model.bean.ApplicationEvent;
import com.telderio.a1application.model.bean.LogoutParameter;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.cropimage.EditHdActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.main.UpgradeContract;
import com.telderio.a1application.mvp.main.UpgradePresenter;
import com.telderio.a1application.mvp.suggest.activity.SuggestionsActivity;
import com.telderio.a1application.network.ApiException;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.Optional;
import com.telderio.a1application.network.service.SuggestService;
import com.telderio.a1application.network.service.UserService;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppInfoUtil;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.DeviceInfo;
import com.telderio.a1application.utils.FileUtils;
import com.telderio.a1application.utils.StringUtil;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 个人中心页面
 */

@RuntimePermissions
public class PersonFragment extends BaseFragment implements View.OnClickListener, UpgradeContract.View {

    private static final String TAG = "PersonFragment";

    /**
     * Camera output location set by openCamera and read back when the PHOTO_REQUEST_CAMERA result
     * arrives; it keeps its previous value if openCamera runs without a card.
     */
    private Uri tempUri = null;

    @BindView(R.id.btn_logout)
    Button btnLogout;

    @BindView(R.id.iv_profile_roud)
    RoundedImageView iv_Profile;

    @BindView(R.id.rl_profile)
    RelativeLayout rl_profile;

    @BindView(R.id.tv_phonenum)
    TextView tv_PhoneNum;

    @BindView(R.id.tv_housenum)
    TextView tv_houseNum;

    @BindView(R.id.btn_login)
    Button btn_Login;

    @BindView(R.id.iv_mine_suggest_tips)
    ImageView ivSuggestTips;

    @BindView(R.id.tv_version)
    TextView tv_Version;

    @BindView(R.id.tv_newversion)
    TextView tv_newVersion;

    /**
     * Built once in initPop and shown from requestStorage; its buttons route clicks back to
     * onClick.
     */
    private PopupWindow popupWindow;
    private LinearLayout ll_popup;

    /**
     * Request codes for the login screen; onActivityResult uses them to decide what to open after
     * a successful login (house list, suggestions, or nothing for 1000).
     */
    private static final int LOGIN_OTHER_REQUEST = 1000;
    private static final int LOGIN_SUGGEST_REQUEST = 1001;
    private static final int LOGIN_HOUSE_REQUEST = 1002;

    /**
     * Photo request codes 1 to 3 and the web and suggestion codes 4 and 5 are all distinct from
     * each other and from the login codes, so one onActivityResult can tell every result apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private static final int HOSE_REQUEST_CODE = 4;
    private static final int SUGGEST_REQUEST_CODE = 5;

    /**
     * Created on demand by getUpgradePresenter or assigned through setPresenter; null until one of
     * them runs.
     */
    private UpgradeContract.Presenter upgradePresenter;
    private DownloadProgressDialogWorker downloadProgressDialogWorker;
    private String appDownURL;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come before setButtonTouch and initPop, because both use the bound views;
        // dealLoginStatus runs last, so the first render already reflects the stored login state.
        ButterKnife.bind(this, view);

        setButtonTouch();
        initPop();

        registerEvent();

        dealLoginStatus();
        X.d(TAG, "onCreateView");
        return view;
    }


    private Disposable rxBusBeanDisposable;
    private Disposable applicationStatusDisposable;

    /**
     * Both subscriptions deliver on the main thread because their handlers touch views; the
     * disposables are kept so onDestroy can hand them back to RxBus.
     */
    private void registerEvent() {

        rxBusBeanDisposable = RxBus.getInstance().toObservable(RxBusBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusBean>() {
                    @Override
                    public void accept(@NonNull RxBusBean rxBusBean) throws Exception {
                        // A login success and a cookie clear both lead to the same re-render,
                        // since dealLoginStatus itself reads the current login state and picks the
                        // matching view.
                        if (rxBusBean.isLoginSuss()) {
                            dealLoginStatus();
                            Logger.d("个人中心收到成功登录消息UI刷新");
                        } else if (rxBusBean.isClearCookies()) {
                            dealLoginStatus();
                            Logger.d("个人中心收到退出登录消息UI刷新");
                        }
                    }
                });

        applicationStatusDisposable = RxBus.getInstance().toObservable(ApplicationEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApplicationEvent>() {
                    @Override
                    public void accept(@NonNull ApplicationEvent applicationEvent) throws Exception {
                        // Only ACTIVE triggers a refresh, so state changed while the app was in
                        // the background shows up when it comes back; other statuses are ignored.
                        switch (applicationEvent.getStatus()) {
                            case ACTIVE:
                                dealLoginStatus();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    //设置btn监听事件
    private void setButtonTouch() {

        //设置登录btn 字体颜色监控
        btn_Login.setOnTouchListener((View v, MotionEvent event) -> {

            // Press and release only change the text colour; returning false leaves the event
            // unconsumed, so the click still reaches the ButterKnife onClick handler.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn_Login.setTextColor(getResources().getColor(R.color.btn_selecet));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btn_Login.setTextColor(getResources().getColor(R.color.white));
            }
            return false;
        });


        btnLogout.setOnTouchListener((View v, MotionEvent event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btnLogout.setTextColor(getResources().getColor(R.color.btn_selecet));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnLogout.setTextColor(getResources().getColor(R.color.white));
            }
            return false;
        });

    }


    /**
     * Also the plain OnClickListener for the popup's parent area and three buttons, set in
     * initPop, which is why the switch has cases for ids outside this annotation.
     */
    @OnClick({R.id.rl_profile, R.id.btn_login, R.id.rl_houseLocation_ontouch, R.id.rl_suggest, R.id.rl_about, R.id.btn_logout, R.id.rl_version})
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //头像区域
            case R.id.rl_profile:
                // Goes through the permissions dispatcher: showCamera runs only once CAMERA is
                // granted, and it then asks for storage before the popup appears.
                PersonFragmentPermissionsDispatcher.showCameraWithCheck(this);
                break;
            //登录按钮
            case R.id.btn_login:
                login(LOGIN_OTHER_REQUEST);
                break;
            //房屋位置
            case R.id.rl_houseLocation_ontouch:
                // When signed out, login starts with LOGIN_HOUSE_REQUEST, and onActivityResult
                // opens the same list page once the login reports success.
                if (!UserManager.getManager(getActivity()).isLogin())
                    login(LOGIN_HOUSE_REQUEST);
                else
                    startHoseWeb(C.HTML_URL + "list.html");
                break;
            //投诉与建议
            case R.id.rl_suggest:
                openSuggestIfNeed();
                break;
            //检查更新
            case R.id.rl_version:
                updateCheck();
                break;
            //关于
            case R.id.rl_about:
                // The version code is built into the page name, for example code "12" gives
                // C.HTML_URL + "about-v12.html"; a null code opens nothing.
                String str = AppInfoUtil.getVersionCode();
                if(str!=null){
                    String aboutUrl = C.HTML_URL+"about-v"+str+".html";
                    startWeb(aboutUrl);
                }

                break;

            //退出登录
            case R.id.btn_logout:
                logout();
                break;

            //点击area
            case R.id.parent:
                // Every popup button dismisses the window and clears the slide-in animation on its
                // inner layout before doing its own action.
                popupWindow.dismiss();
                ll_popup.clearAnimation();
                break;

            case R.id.item_popupwindows_camera:
                popupWindow.dismiss();
                ll_popup.clearAnimation();
                openCamera();
                break;

            case R.id.item_popupwindows_Photo:
                popupWindow.dismiss();
                ll_popup.clearAnimation();
                openGallery();
                break;

            case R.id.item_popupwindows_cancel:
                popupWindow.dismiss();
                ll_popup.clearAnimation();
                break;

            default:
                break;
        }

    }

    private void updateCheck() {
        // The presenter reports back through beginCheckUpdate, checkUpdateOnComplete,
        // checkUpdateOnError and showUpgrade, which update the version row or show the dialogs.
        getUpgradePresenter().checkUpdate(true);
    }

    //投诉与建议逻辑
    private void openSuggestIfNeed() {
        //判断是否登录
        if (!UserManager.getManager(getActivity()).isLogin()) {
            login(LOGIN_SUGGEST_REQUEST);
        } else {
            openSuggest();
        }
    }

    private void openSuggest() {

        Intent intent = new Intent(getActivity(), SuggestionsActivity.class);
        // Started for a result so that returning from the suggestion screen re-runs
        // dealLoginStatus, which refreshes the unread marker.
        startActivityForResult(intent, SUGGEST_REQUEST_CODE);

    }

    private void updateUserView() {

        // Fetches the number of houses bound to the stored userCode and writes it into the saved
        // user; loginView runs only in onComplete, so an error leaves the old count on screen.
        HttpClient.shared().create(UserService.class).getBindCount(AppTray.getSharedString(getActivity(), "userCode"))
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(String num) {
                User user = UserManager.getManager(getActivity()).getUser();
                // With no stored user the count is dropped, though onComplete still re-renders the
                // logged-in view.
                if (user != null) {
                    user.setHouseNum(num);
                    UserManager.getManager(getActivity()).saveUser(user);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "出错");
            }

            @Override
            public void onComplete() {
                loginView();
            }
        });

    }

    //退出登录逻辑
    private void logout() {

        // The confirmation dialog cannot be dismissed by back or outside taps, so only its two
        // buttons close it; confirm passes the parameter built by AppInfoUtil.saveOutUser to the
        // network logout.
        DialogPayCashier dialogPayCashier = new DialogPayCashier();
        dialogPayCashier.setTile("您确定要退出账户吗?");
        dialogPayCashier.setButtonclicklistener(new DialogPayCashier.OnclickButtonlistener() {
            @Override
            public void cancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirm(DialogFragment dialog) {
                dialog.dismiss();
                logout(AppInfoUtil.saveOutUser(getActivity()));
            }
        });
        dialogPayCashier.setCancelable(false);
        dialogPayCashier.show(getFragmentManager(), "logout");
    }

    //退出登录接口
    private void logout(LogoutParameter parameter) {
        X.d(TAG, "开始退出登录");
        // Disabled while the request runs to block repeat taps; both onComplete and onError enable
        // it again.
        btnLogout.setEnabled(false);
        HttpClient.shared().create(UserService.class).logout(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<?>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onComplete() {
                        btnLogout.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        X.e(TAG, "退出登录失败，原因：%s", e.getLocalizedMessage());
                        btnLogout.setEnabled(true);
                        // API errors show the server message when it is not empty; timeouts and
                        // refused connections show a network toast; any other error is only
                        // logged.
                        if (e instanceof ApiException) {
                            String message = e.getMessage();
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                            Toast.makeText(getActivity(), "退出登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(Optional<?> resultBean) {
                        X.e(TAG, "退出登录成功");
                        // Only the user manager is cleared here; this method does not change the
                        // views itself.
                        UserManager.getManager(getActivity()).logout();
                        UserManager.getManager(getActivity()).cleanOldMobile();
                    }
                });
    }

    //隐藏事件
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is switched back into view after being hidden, because
        // onCreateView does not run again in that case.
        if (!hidden) {
            dealLoginStatus();
        }
    }

    //处理登录状态视图数据
    private void dealLoginStatus() {
        if (UserManager.getManager(getActivity()).isLogin()) {
            loginView();
        } else {
            logoutView();
        }
        // The stored userCode, not isLogin, gates the house-count and unread-suggestion requests;
        // with no code the unread marker is hidden.
        if (AppTray.getSharedString(getActivity(), "userCode") != null) {
            updateUserView();
            getSuggestNum();
        } else {
            ivSuggestTips.setVisibility(View.INVISIBLE);
        }
        // Skipped while a check is in progress, so the "checking" text set by beginCheckUpdate is
        // not replaced until the presenter reports completion or an error.
        if (upgradePresenter == null || !upgradePresenter.isLoading()) {
            dealUpgradeView(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void logoutView() {

        iv_Profile.setVisibility(View.INVISIBLE);
        btn_Login.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.INVISIBLE);

        // The profile row stops taking clicks while signed out, so the avatar picker can only open
        // for a signed-in user.
        rl_profile.setClickable(false);
        tv_PhoneNum.setText("手机号");
        tv_houseNum.setText("房屋");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void loginView() {
        String mString = UserManager.getManager(getActivity()).getUserAvatar();
        // An empty avatar URL hides the image instead of loading nothing into it.
        if (!TextUtils.isEmpty(mString)) {
            iv_Profile.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(mString).into(iv_Profile);
        } else {
            iv_Profile.setVisibility(View.INVISIBLE);
        }
        btn_Login.setVisibility(View.GONE);
        btnLogout.setVisibility(View.VISIBLE);
        tv_PhoneNum.setVisibility(View.VISIBLE);

        // The stored mobile number passes through StringUtil.chagePhoneNumSpa before display.
        String phoneNumSpa = StringUtil.chagePhoneNumSpa(UserManager.getManager(getActivity()).getUser().getMobile());
        tv_PhoneNum.setText(phoneNumSpa);
        String houseNum = UserManager.getManager(getActivity()).getUser().getHouseNum();
        // A missing count becomes an empty string, so the label reads just the suffix; a count of
        // "3" gives "3所房屋".
        if (houseNum == null) {
            houseNum = "";
        }
        tv_houseNum.setText(houseNum + "所房屋");
        rl_profile.setClickable(true);
    }


    //开启浏览器webview
    private void startWeb(String data) {
        Intent intent = new Intent();
        intent.putExtra("url", data);
        intent.setClass(getActivity(), WebViewActivity.class);
        startActivity(intent);
    }

    //开启浏览器webview
    private void startHoseWeb(String data) {
        Intent intent = new Intent();
        intent.putExtra("url", data);
        intent.setClass(getActivity(), WebViewActivity.class);
        // Unlike startWeb, this starts the page for a result so that coming back re-runs
        // dealLoginStatus and picks up changes to the house count.
        startActivityForResult(intent, HOSE_REQUEST_CODE);
    }

    //登录
    private void login(int requestCode) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        startActivityForResult(intent, requestCode);
        // Called right after the start so the login screen slides in with the app's own animation
        // in place of the default transition.
        getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);

    }

    // 从相册中取
    private void openGallery() {
        // The picked image comes back as the result's data URI, which onActivityResult sends on to
        // crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 拍照
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils.hasSdcard()) {
            // The file URI is both given to the camera as EXTRA_OUTPUT and kept in tempUri,
            // because the result Intent may not carry the photo.
            tempUri = FileUtils.getOutputMediaFileUri(PHOTO_REQUEST_CAMERA);
            // 更改系统默认存储路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private void crop(Uri uri) {
        // The editor gets the image as its data URI; onActivityResult expects its result to hold
        // the edited image as a byte array under the "bitmap" extra.
        Intent intent = new Intent(getActivity(), EditHdActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    //弹窗初始化
    private void initPop() {
        popupWindow = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = view.findViewById(R.id.ll_popup);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set together with focusable and outside-touchable so taps
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = view.findViewById(R.id.parent);
        Button btn_camera = view.findViewById(R.id.item_popupwindows_camera);
        Button btn_Photo = view.findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = view.findViewById(R.id.item_popupwindows_cancel);

        // All four views share this fragment as listener, so their handling lives in the same
        // onClick switch as the bound views.
        parent.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_Photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    //照片选择逻辑
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code is checked first for the three photo steps; only after those does the
        // result code decide whether this is a login return, and the suggestion and house returns
        // come last.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    crop(uri);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // With EXTRA_OUTPUT set, the camera writes the photo to tempUri and may return no data
            // Intent, so cropping only happens when data is null and the result is OK. tempUri is
            // only assigned in openCamera when a card is present, so without one a toast is shown
            // instead of cropping.
            if (data == null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (FileUtils.hasSdcard()) {
                        crop(tempUri);
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The editor returns the image as encoded bytes; if decoding gives a null bitmap,
                // nothing is saved or uploaded.
                byte[] b = data
                        .getByteArrayExtra("bitmap");

                Bitmap bitmap = BitmapFactory
                        .decodeByteArray(b, 0, b.length);
                if (bitmap != null) {
                    File file = FileUtils.saveBitmapFile(bitmap);
                    upload(file);

                }
            }

        } else if (resultCode == C.LOGIN_RESULT_CODE) {
            if (LOGIN_HOUSE_REQUEST == requestCode) {
                startHoseWeb(C.HTML_URL + "list.html");
            } else if (LOGIN_SUGGEST_REQUEST == requestCode) {
                openSuggest();
            }
        } else if (SUGGEST_REQUEST_CODE == requestCode) {
            dealLoginStatus();
        } else if (HOSE_REQUEST_CODE == requestCode) {
            dealLoginStatus();
        }
    }

    //上传头像
    private void upload(File file) {
        X.d(TAG, "开始上传图片");
        // Sent as one multipart part named "file" carrying the saved file's own name, for the
        // stored userCode.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        HttpClient.shared().create(UserService.class).upoadAvatar(AppTray.getSharedString(getActivity(), "userCode"), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploadObserver);
    }

    //上传头像结果回调
    Observer<String> uploadObserver = new Observer<String>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onNext(String resultBean) {
            X.d(TAG, "上传图片成功, 地址: %s", resultBean);
            // The returned string is used as the image URL: it is loaded into the avatar view and
            // saved on the stored user, then cookies are synced.
            iv_Profile.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(resultBean).into(iv_Profile);
            User user = UserManager.getManager(getActivity()).getUser();
            if (user != null) {
                user.setAvatar(resultBean);
                UserManager.getManager(getActivity()).saveUser(user);
                CookieManager.getInstance().asycCookies(getActivity());
            }
        }

        @Override
        public void onError(Throwable e) {
            X.d(TAG, "上传图片失败,原因: %s", e.getLocalizedMessage());
            X.d(TAG, e.getClass().toString());
            // Same error mapping as logout, except that a plain SocketException also shows the
            // network toast.
            if (e instanceof ApiException) {
                String message = e.getMessage();
                if (!TextUtils.isEmpty(message))
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof SocketException) {
                Toast.makeText(getActivity(), "头像上传失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete() {
            // After a completed upload an RxBusBean with the refresh flag is sent to other
            // listeners; this fragment's own subscriber reacts only to login and cookie-clear
            // flags.
            RxBusBean rxBusBean = new RxBusBean();
            rxBusBean.setIsrefresh(true);
            RxBus.getInstance().send(rxBusBean);
        }
    };

    private void getSuggestNum() {
        HttpClient.shared().create(SuggestService.class).getNumUnread(
                AppTray.getSharedString(getActivity(), "userCode"),
                AppTray.getSharedString(getActivity(), "cityCode"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Integer num) {

                        Logger.d("投诉建议未读数" + num);
                        // Zero hides the unread marker and any other count shows it; the count is
                        // not displayed.
                        if (num == 0) {
                            ivSuggestTips.setVisibility(View.INVISIBLE);
                        } else {
                            ivSuggestTips.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("投诉建议未读数接口异常：", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both RxBus subscriptions made in registerEvent so their callbacks stop reaching
        // this fragment's views.
        RxBus.getInstance().unregister(rxBusBeanDisposable);
        RxBus.getInstance().unregister(applicationStatusDisposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
        }
    }

    /**
     * Entry point of the permission chain: it runs only when CAMERA is granted and then asks for
     * storage, so the popup needs both permissions.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        PersonFragmentPermissionsDispatcher.requestStorageWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void requestStorage() {

        // 动画
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pop_translate_in));
        // 显示
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.activity_main), Gravity.BOTTOM, 0, 0);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {

        // Not cancelable, so the pending request always receives either proceed or cancel from one
        // of the two buttons.
        new AlertDialog.Builder(getActivity())
                .setMessage("允许\"慧生活\"访问你的相机和存储")
                .setPositiveButton("确定", (DialogInterface dialog, int button) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (DialogInterface dialog, int button) -> {
                    request.cancel();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {

        // Same message and handling as the camera rationale, because the two permissions are
        // requested one after the other for one feature.
        new AlertDialog.Builder(getActivity())
                .setMessage("允许\"慧生活\"访问你的相机和存储")
                .setPositiveButton("确定", (DialogInterface dialog, int button) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (DialogInterface dialog, int button) -> {
                    request.cancel();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {

        // Both denial handlers and both never-ask handlers share one message, since the user sees
        // a single camera-and-storage step.
        Toast.makeText(getActivity(), "相机或存储权限被拒绝", Toast.LENGTH_SHORT).show();

    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForStorage() {

        Toast.makeText(getActivity(), "相机或存储权限被拒绝", Toast.LENGTH_SHORT).show();

    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskForCamera() {

        Toast.makeText(getActivity(), "相机或存储权限被拒绝：请到系统设置中修改", Toast.LENGTH_SHORT).show();

    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForStorage() {

        Toast.makeText(getActivity(), "相机或存储权限被拒绝：请到系统设置中修改", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call requestStorage, showCamera or the denial
        // handlers for the matching permission.
        PersonFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void dealUpgradeView(boolean isLoading) {
        // Three states: checking, newer version available, up to date; the version name is written
        // only in the last two, so it is left unchanged while a check runs.
        if (isLoading) {
            tv_newVersion.setText("正在检查...");
            tv_newVersion.setTextColor(getResources().getColor(R.color.zi_color_nor2));
        } else if (UpgradeManager.getInstance().haveNewVersion()) {
            tv_Version.setText(DeviceInfo.shared().getVersionName());
            tv_newVersion.setText("有新版本");
            tv_newVersion.setTextColor(getResources().getColor(R.color.per_version));
        } else {
            tv_Version.setText(DeviceInfo.shared().getVersionName());
            tv_newVersion.setText("已是最新版本");
            tv_newVersion.setTextColor(getResources().getColor(R.color.zi_color_nor2));
        }
    }

    /**
     * Lazily creates the presenter with this fragment as its view; later calls return the same
     * instance unless setPresenter replaces it.
     */
    private UpgradeContract.Presenter getUpgradePresenter() {
        if (upgradePresenter == null) {
            upgradePresenter = new UpgradePresenter(this);
        }
        return upgradePresenter;
    }

    @Override
    public void beginCheckUpdate() {
        dealUpgradeView(true);
    }

    @Override
    public void checkUpdateOnComplete() {
        dealUpgradeView(false);
    }

    @Override
    public void checkUpdateOnError(Throwable e) {
        dealUpgradeView(false);
    }

    private void upgradeConfirmWork() {
        // An already downloaded package is installed straight away; otherwise a progress dialog
        // tied to the top activity is created once and reused, and its dismiss marks the presenter
        // as not showing before the download starts.
        if (upgradePresenter.haveDownloadedApk()) {
            upgradePresenter.installApk();
            upgradePresenter.setShowing(false);
        } else {

            if (downloadProgressDialogWorker == null) {
                downloadProgressDialogWorker = new DownloadProgressDialogWorker(ActivityManager.top());
            }

            downloadProgressDialogWorker.observeDownloadProgress(new DownloadProgressDialogWorker.Task() {
                @Override
                public void dismiss() {
                    upgradePresenter.setShowing(false);
                }
            });

            upgradePresenter.beginDownloadApk();
        }
    }

    private void showForceUpgrade(String versionName, String upgradeInfo) {
        // When the dialog worker returns false, the presenter is marked as showing.
        boolean isShow = UpgradeDialogWorker.showForceUpgrade(ActivityManager.top(), versionName, upgradeInfo, () -> upgradeConfirmWork());
        if (!isShow) {
            upgradePresenter.setShowing(true);
        }
    }

    private void showUpgrade(String versionName, String upgradeInfo) {
        // Cancel marks the presenter as not showing, and confirm goes on to the same
        // install-or-download step as the forced path.
        boolean isShow = UpgradeDialogWorker.showOptionalUpgrade(ActivityManager.top(), versionName, upgradeInfo, new UpgradeDialogWorker.OptionalTask() {
            @Override
            public void cancel() {
                upgradePresenter.setShowing(false);
            }

            @Override
            public void confirm() {
                upgradeConfirmWork();
            }
        });
        if (!isShow) {
            upgradePresenter.setShowing(true);
        }
    }

    @Override
    public void showUpgrade(boolean isForce, String versionName, String upgradeInfo) {
        // The force flag from the presenter selects the dialog: the forced one gives only the
        // confirm callback, the optional one also offers cancel.
        if (isForce) {
            showForceUpgrade(versionName, upgradeInfo);
        } else {
            showUpgrade(versionName, upgradeInfo);
        }
    }

    @Override
    public void setPresenter(UpgradeContract.Presenter presenter) {
        this.upgradePresenter = presenter;
    }
}

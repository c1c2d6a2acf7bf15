/*
 * Lets the user pick a city from a list fetched from the server and saves the choice. onCreate
 * shows the stored city name, and checkCityList then loads cities on an io thread. onNext fills
 * two parallel lists of names and codes, and onComplete writes up to five of them into fixed rows.
 * Tapping a row records that entry in the intent field and sets flag. onBackPressed then stores
 * the city, syncs cookies and posts an RxBusBean, but only when the code changed. Without a
 * selection, back closes the page only once a city is stored.
 */
package com.telderio.a1application.mvp.citylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.model.bean.City;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.CityService;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity {
    private static final String TAG = "CityListActivity";
    /**
     * The same page name is passed to onPageStart and onPageEnd so the two calls pair up.
     */
    private final String mPageName = "城市列表页";

    @BindView(R.id.rl_arrow)
    RelativeLayout rl_Arrow;
    @BindView(R.id.tv_finish_city)
    TextView tv_FinishCity;
    @BindView(R.id.rl_taiyuan)
    RelativeLayout rl_Taiyuan;
    @BindView(R.id.rl_shuozhou)
    RelativeLayout rl_Shuozhou;
    @BindView(R.id.rl_datong)
    RelativeLayout rl_Datong;
    @BindView(R.id.rl_current)
    RelativeLayout rl_Current;
    @BindView(R.id.tv_current)
    TextView tv_Current;
    @BindView(R.id.tv_location)
    TextView tv_location;
    @BindView(R.id.tv_one)
    TextView tvOne;
    @BindView(R.id.tv_two)
    TextView tvTwo;
    @BindView(R.id.tv_three)
    TextView tvThree;
    @BindView(R.id.tv_four)
    TextView tvFour;
    @BindView(R.id.tv_city_msg)
    TextView tvCityMsg;
    @BindView(R.id.rl_four)
    RelativeLayout rlFour;
    @BindView(R.id.v_city_line)
    ImageView vCityLine;
    @BindView(R.id.v_city_line2)
    ImageView vCityLine2;
    @BindView(R.id.v_city_line3)
    ImageView vCityLine3;
    @BindView(R.id.v_city_line4)
    ImageView vCityLine4;
    @BindView(R.id.v_city_line5)
    ImageView vCityLine5;

    @BindView(R.id.tv_five)
    TextView tv_five;

    @BindView(R.id.rl_five)
    RelativeLayout rl_five;

    /**
     * mList and mCodeList are parallel lists filled in onNext. Index i holds the name in mList and
     * the code in mCodeList for the same city, and onClick reads both at one index.
     */
    private List<String> mList = new ArrayList<>();
    private List<String> mCodeList = new ArrayList<>();
    /**
     * This intent serves as a holder for the chosen city and code between onClick and
     * onBackPressed, which reads them back with getStringExtra.
     */
    private Intent intent = new Intent();
    /**
     * flag is 0 until a row with a loaded city is tapped, then it becomes 1. onBackPressed uses it
     * to choose between saving the selection and requiring a stored city.
     */
    private int flag = 0;
    private Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);

        translucentStatusBar();
        if (AppTray.getSharedString(this,"cityName") == null) {
            tv_location.setText("未选择");
        } else {
            tv_location.setText(AppTray.getSharedString(this,"cityName"));
        }

        if (AppTray.getSharedBoolean(this, "isOpen")) {
            tvCityMsg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the message's space, so the layout doesn't shift.
            tvCityMsg.setVisibility(View.INVISIBLE);
        }

        checkCityList();
    }

    @OnClick({R.id.rl_arrow, R.id.rl_current, R.id.rl_taiyuan, R.id.rl_shuozhou, R.id.rl_datong, R.id.rl_four, R.id.rl_five})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_arrow:
                onBackPressed();
                break;
            case R.id.rl_current:
                // The current-city row only warns when no city code is stored. When a code is
                // stored, the tap does nothing.
                if (AppTray.getSharedString(this, "cityCode") == null) {
                    Toast.makeText(this, "请选择已开通城市", Toast.LENGTH_SHORT).show();
                }
                break;

            // Rows map to list positions, not to the cities in their ids: this row picks entry 0,
            // and the following rows pick entries 1 to 4. Each size check ignores taps made before
            // the list loads or on rows past its end. For example, with three cities a tap on
            // rl_four sees size 3 < 4 and does nothing.
            case R.id.rl_taiyuan:
                if (mList.size() >= 1) {
                    intent.putExtra("city", mList.get(0));
                    intent.putExtra("code", mCodeList.get(0));
                    flag = 1;
                    onBackPressed();
                }

                break;
            case R.id.rl_shuozhou:
                if (mList.size() >= 2) {
                    intent.putExtra("city", mList.get(1));
                    intent.putExtra("code", mCodeList.get(1));
                    flag = 1;
                    onBackPressed();
                }
                break;
            case R.id.rl_datong:
                if (mList.size() >= 3) {
                    intent.putExtra("city", mList.get(2));
                    intent.putExtra("code", mCodeList.get(2));
                    flag = 1;
                    onBackPressed();
                }
                break;
            case R.id.rl_four:
                if (mList.size() >= 4) {
                    intent.putExtra("city", mList.get(3));
                    intent.putExtra("code", mCodeList.get(3));
                    flag = 1;
                    onBackPressed();
                }
                break;
            case R.id.rl_five:
                if (mList.size() >= 5) {
                    intent.putExtra("city", mList.get(4));
                    intent.putExtra("code", mCodeList.get(4));
                    flag = 1;
                    onBackPressed();
                }
                break;
        }
    }

    private void putCityName(List<String> list) {
        // Returns early for a null or empty list, leaving every row as it was laid out.
        if (list == null || list.size() == 0) {
            return;
        }

        switch (list.size()) {
            case 1:
                tvOne.setText(list.get(0));
                vCityLine.setVisibility(View.INVISIBLE);
                vCityLine3.setVisibility(View.INVISIBLE);
                vCityLine2.setVisibility(View.INVISIBLE);
                vCityLine4.setVisibility(View.INVISIBLE);
                vCityLine5.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvOne.setText(list.get(0));
                rl_Shuozhou.setVisibility(View.VISIBLE);
                tvTwo.setText(list.get(1));
                vCityLine3.setVisibility(View.INVISIBLE);
                vCityLine4.setVisibility(View.INVISIBLE);
                vCityLine2.setVisibility(View.INVISIBLE);
                vCityLine5.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tvOne.setText(list.get(0));
                rl_Shuozhou.setVisibility(View.VISIBLE);
                tvTwo.setText(list.get(1));
                rl_Datong.setVisibility(View.VISIBLE);
                vCityLine2.setVisibility(View.INVISIBLE);

                vCityLine3.setVisibility(View.INVISIBLE);
                tvThree.setText(list.get(2));

                vCityLine5.setVisibility(View.INVISIBLE);
                break;
            case 4:
                vCityLine3.setVisibility(View.VISIBLE);
                rl_Datong.setVisibility(View.VISIBLE);
                rl_Shuozhou.setVisibility(View.VISIBLE);
                tvOne.setText(list.get(0));
                tvTwo.setText(list.get(1));

                tvThree.setText(list.get(2));
                rlFour.setVisibility(View.VISIBLE);
                tvFour.setText(list.get(3));

                vCityLine5.setVisibility(View.INVISIBLE);
                break;
            case  5:
                rl_Datong.setVisibility(View.VISIBLE);
                rl_Shuozhou.setVisibility(View.VISIBLE);
                tvOne.setText(list.get(0));
                tvTwo.setText(list.get(1));

                tvThree.setText(list.get(2));
                rlFour.setVisibility(View.VISIBLE);
                tvFour.setText(list.get(3));

                rl_five.setVisibility(View.VISIBLE);
                tv_five.setText(list.get(4));
                break;
            default:
                break;
        }
    }

    /**
     * This observer runs on the main thread (see checkCityList), so the list changes made here and
     * the reads in onClick never overlap.
     */
    Observer<List<City>> opCityObserver = new Observer<List<City>>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            // The disposable is stored so onDestroy can dispose the request if the page closes
            // before the request ends.
            disposable = d;
        }

        @Override
        public void onComplete() {
            // Rows are filled once, after every emission has been added, rather than on each
            // onNext.
            putCityName(mList);
        }

        @Override
        public void onError(Throwable e) {
            // On error there is nothing to pick, so the page closes; opening it again retries.
            X.e(TAG, e.getMessage());
            Toast.makeText(CityListActivity.this, "获取城市列表失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onNext(List<City> opencity) {
            Logger.d(TAG, opencity);
            // add(i, ...) inserts at position i. On the first emission the lists start empty, so
            // [A, B] ends as [A, B]. A later emission [C] would insert at position 0 and give [C,
            // A, B].
            for (int i = 0; i < opencity.size(); i++) {
                String city = opencity.get(i).getCityName();
                String code = opencity.get(i).getCityCode();
                mList.add(i, city);
                mCodeList.add(i,code);
                Logger.d("City: " + city + " |Code: " + code);
            }
        }
    };

    /**
     * Fetches the open cities on an io thread and delivers the results on the main thread, because
     * the observer updates views and the shared lists.
     */
    private void checkCityList() {
        HttpClient.shared().create(CityService.class)
                .getOpenCity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(opCityObserver);
    }

    @Override
    public void onBackPressed() {
        // With a selection, the page always closes. It saves and announces the city only when the
        // chosen code differs from the stored one.
        if (flag == 1) {
            final String city = intent.getStringExtra("city");
            final String code = intent.getStringExtra("code");

            final String oldCode = AppTray.getSharedString(this, "cityCode");
            // TextUtils.equals treats two nulls as equal and a null against a value as different.
            // So a first-ever choice, made when no code is stored, is always saved.
            if (!TextUtils.equals(oldCode, code)) {
                // Both values are stored before cookies are synced and the event is posted, so
                // later reads of the stored city agree with the event.
                AppTray.putSharedString(this, "cityCode", code);
                AppTray.putSharedString(this, "cityName", city);
                CookieManager.getInstance().asycCookies(this);
                RxBusBean rxBusBean = new RxBusBean();
                rxBusBean.setCityname(city);
                rxBusBean.setCode(code);
                rxBusBean.setFirst(true);
                RxBus.getInstance().send(rxBusBean);

            }

            super.onBackPressed();
        } else {
            // Without a selection, back closes the page only when both the name and the code are
            // stored. On first use with nothing saved, it shows a toast and the page stays, so a
            // city must be picked before leaving.
            final String cityName = AppTray.getSharedString(this, "cityName");
            final String cityCode = AppTray.getSharedString(this, "cityCode");

            if (cityCode == null || cityName == null) {
                Toast.makeText(this, "请选择已开通城市", Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable is null if the request never subscribed. Disposing stops onComplete or
        // onError from touching views or calling finish after the activity is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

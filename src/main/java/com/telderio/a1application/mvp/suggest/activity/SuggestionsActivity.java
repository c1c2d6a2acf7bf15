/*
 * Runs a support chat screen. On creation it fetches the welcome text and the message history from
 * SuggestService and shows them in a RecyclerView through SuggestAdapter. A send goes through
 * onClick validation, then onMsgButton shows the message at once via changeList and addDataOne and
 * posts it to the server. The server's answer to a user message comes back through the handler
 * after 300 ms as a type 3 item. msgList, welcomeMsg, lastTime and sendMsg are shared across these
 * calls, and a login event or a result for request 101 reloads the welcome text and history.
 */
package com.telderio.a1application.mvp.suggest.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.suggest.adapter.SuggestAdapter;
import com.telderio.a1application.mvp.suggest.vo.SendMessageParameter;
import com.telderio.a1application.mvp.suggest.vo.SuggestMessage;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.SuggestService;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.KeyboardChangeListener;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.orhanobut.logger.Logger;
import com.taobao.accs.ACCSManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuggestionsActivity extends BaseActivity implements KeyboardChangeListener.KeyBoardListener {

    /**
     * Filled by ButterKnife.bind in onCreate, so these views are null until then.
     */
    @BindView(R.id.edit_chatmsg)
    EditText edit_ChatMsg;
    @BindView(R.id.btn_send_chat_msg)
    Button btn_SendChatMsg;
    @BindView(R.id.lv_chat_msg)
    RecyclerView mRecyclerView;

    private static final String TAG = "SuggestViewActivity";
    /**
     * Mirrors the edit box, kept current by afterTextChanged; onClick validates and sends this
     * string rather than reading the EditText.
     */
    private String sendMsg = "";

    /**
     * Replaced by the server list on a non-empty load; otherwise cleared and refilled with only
     * the welcome item.
     */
    private List<SuggestMessage> msgList = new ArrayList<>();
    private SuggestAdapter adapter;

    /**
     * Gap in milliseconds (60000) after which a message gets its time shown.
     */
    private long oneMinute = 1000 * 60;
    /**
     * Creation time of the newest user message that set the reference, or 0 when none is known
     * yet; seeded from history in getData and advanced in changeList.
     */
    private long lastTime = 0;

    private KeyboardChangeListener mKeyboardChangeListener;
    /**
     * Default text until getWelcomeMsg answers; getData and sendSuggest may read it before that
     * answer arrives.
     */
    private String welcomeMsg = "您好，有什么可以帮您？";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                // Type 3 shows the answer and also posts it back; onNext schedules another answer
                // only for type 0, so this does not repeat.
                onMsgButton((String) msg.obj, 3);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_suggest);
        // Views must be bound before the listeners below attach to them.
        ButterKnife.bind(this);
        setEditListen();
        setButtonTouch();
        getWelcomeMsg();
        // getData runs before adapter is created below. This works because its result is fetched
        // on an io thread and delivered on the main thread only after onCreate returns.
        getData();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created here but attached to the RecyclerView only in setData.
        adapter = new SuggestAdapter(this);

        mKeyboardChangeListener = new KeyboardChangeListener(this);
        // Keyboard show and hide events arrive in onKeyboardChange.
        mKeyboardChangeListener.setKeyBoardListener(this);

        addLoginStatusEventObserver();
    }

    private Disposable disposable;
    //注册事件 observable
    private void addLoginStatusEventObserver() {
        // The subscription is kept so onDestroy can unregister it.
        disposable = RxBus.getInstance().toObservable(RxBusBean.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusBean>() {
                    @Override
                    public void accept(@NonNull RxBusBean rxBusBean) throws Exception {
                        // Only a successful login reloads the welcome text and history; other bus
                        // events are ignored.
                        if (rxBusBean.isLoginSuss()) {
                            X.d(TAG, "登录成功啦");
                            getWelcomeMsg();
                            getData();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops login events and pending answers from reaching this activity after it is destroyed.
        RxBus.getInstance().unregister(disposable);
        // Drops any pending 111 answer so it is not shown after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.rl_arrow, R.id.btn_send_chat_msg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_arrow:
                finish();
                break;

            case R.id.btn_send_chat_msg:
                // Both checks catch blank input, e.g. "  \n " trims to "" and shows the
                // empty-content toast.
                String msg1 = sendMsg.trim();
                String msg2 = sendMsg.replaceAll("\\n", "");
                if (!TextUtils.isEmpty(sendMsg) && !TextUtils.isEmpty(msg1) && !TextUtils.isEmpty(msg2)) {
                    // Counts chars: 249 are accepted, 250 show the length toast.
                    if (sendMsg.length() < 250) {
                        // Sends the untrimmed text, with any surrounding spaces and newlines.
                        onMsgButton(sendMsg, 0);
                    } else {
                        showMessage("您的发送内容不能超过250个汉字");
                    }
                } else {
                    showMessage("发送内容不能为空");
                }
                break;
        }
    }

    /**
     * 按下时改变发送按钮文字颜色
     */
    private void setButtonTouch() {
        btn_SendChatMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_SendChatMsg.setTextColor(getResources().getColor(R.color.btn_selecet));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_SendChatMsg.setTextColor(getResources().getColor(R.color.white));
                }
                // Returning false lets the click still reach onClick; this listener only changes
                // the text color.
                return false;

            }
        });
    }

    /**
     * 显示信息
     */
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param type 0 用户发送 2 欢迎语 3 客服回复
     */
    public void onMsgButton(String sendMsg, final int type) {
        //更改List，通知adapter更改
        changeList(sendMsg, type);
        // changeList runs first, so the message shows before the request is made and stays in the
        // list even when onError reports failure.
        SendMessageParameter sendMessageParameter = new SendMessageParameter();
        sendMessageParameter.setType(type);
        sendMessageParameter.setCityCode(AppTray.getSharedString(ACCSManager.mContext, "cityCode"));
        sendMessageParameter.setContent(sendMsg);
        sendMessageParameter.setUserCode(UserManager.getManager(ACCSManager.mContext).getUser().getUserCode());
        HttpClient.shared()
                .create(SuggestService.class)
                .suggestSendMSG(sendMessageParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage("发送信息失败，请重试");
                    }

                    @Override
                    public void onNext(String resultBean) {
                        // The box is cleared only on success; clearing also resets sendMsg to ""
                        // through afterTextChanged.
                        edit_ChatMsg.setText("");
                        if (type == 0) {
                            // Only a user message (type 0) gets the server answer shown, 300 ms
                            // later, via the handler.
                            handler.sendMessageDelayed(handler.obtainMessage(111, resultBean), 300);
                        }

                    }
                });
    }

    /**
     * 监听输入框
     */
    private void setEditListen() {
        edit_ChatMsg.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: " + s.toString());
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps sendMsg equal to the full text after every edit, including programmatic
                // ones.
                sendMsg = s.toString();
            }
        });
    }

    /**
     * 获取服务器内存在的所有消息记录
     */
    private void getData() {
        // Loads history for the current user and the cityCode from AppTray; on error, whatever
        // msgList holds is shown.
        HttpClient.shared()
                .create(SuggestService.class)
                .getSuggestList(UserManager.getManager(ACCSManager.mContext).getUser().getUserCode(), AppTray.getSharedString(ACCSManager.mContext, "cityCode"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SuggestMessage>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e);
                        setData(msgList);
                    }

                    @Override
                    public void onNext(List<SuggestMessage> resultBean) {
                        // Marks messages as read as soon as any list arrives, empty or not.
                        suggestRead();
                        if (resultBean != null && resultBean.size() > 0) {
                            // Drops any items added locally before the load; changeTimeList then
                            // marks times on this list.
                            msgList = resultBean;
                            //为Bean生成时间信息
                            changeTimeList();
                            //添加到Adapter
                            setData(msgList);
                            // When the history ends with a support reply, a fresh welcome is shown
                            // locally and also posted to the server.
                            if (resultBean.get(resultBean.size() - 1).getType() == 3) {
                                adapterAdd();
                                sendSuggest();
                            }
                            //记录历史最后一条发送消息
                            for (int i = resultBean.size() - 1; i >= 0; i--) {
                                if (resultBean.get(i).getType() == 0) {
                                    lastTime = resultBean.get(i).getCreateTime();
                                    break;
                                }
                            }
                        } else {
                            // With no history, the list becomes just the welcome item, and that
                            // welcome is posted to the server as well.
                            SuggestMessage listbody = new SuggestMessage();
                            listbody.setContent(welcomeMsg);
                            listbody.setType(2);
                            msgList.clear();
                            msgList.add(listbody);
                            setData(msgList);
                            sendSuggest();
                        }
                    }
                });
    }

    /**
     * Appends the current welcome text as a type 2 item at the end of the shown list.
     */
    private void adapterAdd() {
        SuggestMessage list = new SuggestMessage();
        list.setContent(welcomeMsg);
        list.setType(2);
        addDataOne(list);
    }

    // 上报消息已读
    private void suggestRead() {
        // Errors are ignored here; the result only feeds a log line.
        HttpClient.shared()
                .create(SuggestService.class)
                .reportSuggestRead(UserManager.getManager(ACCSManager.mContext).getUser().getUserCode(),
                        AppTray.getSharedString(ACCSManager.mContext, "cityCode"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object resultBean) {
                        Logger.d("update suggest status is success");
                    }
                });
    }

    /**
     * 为输入信息进行时间添加
     */
    private void changeTimeList() {
        // The first message's time is the reference and is never flagged here, so the list must be
        // non-empty, which getData ensures. For times 0s, 30s, 90s on type 0 messages, index 1 is
        // 30s after and stays hidden; index 2 is 90s after, is shown, and becomes the new
        // reference.
        long createTime1 = msgList.get(0).getCreateTime();
        for (int i = 1; i < msgList.size(); i++) {
            if (msgList.get(i).getType() == 0) {
                long createTime2 = msgList.get(i).getCreateTime();
                if (createTime2 - createTime1 > oneMinute) {
                    msgList.get(i).setShowTime(true);
                    createTime1 = msgList.get(i).getCreateTime();
                }
            }

            // Type 1 items also get their time shown when the item before them is a support reply,
            // whatever the gap.
            if (msgList.get(i).getType() == 1) {
                long createTime2 = msgList.get(i).getCreateTime();
                int type = msgList.get(i - 1).getType();
                if (createTime2 - createTime1 > oneMinute || type == 3) {
                    msgList.get(i).setShowTime(true);
                    createTime1 = msgList.get(i).getCreateTime();
                }
            }
        }
    }

    /**
     * 实时更改List list ,更改消息，动态更改Adapter
     *
     * @param type 0 用户发送 2 欢迎语 3 客服回复
     */
    private void changeList(String msg, int type) {
        SuggestMessage list = new SuggestMessage();

        // Only user messages can carry a time; other types are added with no time set.
        if (type == 0) {
            Date dt = new Date();
            long timeMillis = dt.getTime();
            Log.d(TAG, "changeList: " + timeMillis);
            // The first send with no known history always shows its time and becomes the
            // reference.
            if (lastTime == 0) {
                list.setShowTime(true);
                lastTime = timeMillis;
                Log.d(TAG, "changeList:00 " + lastTime);
                list.setCreateTime(timeMillis);
            } else {
                // E.g. lastTime 100000 and now 130000 gives 30000, not over 60000, so no time is
                // shown and lastTime stays.
                if (timeMillis - lastTime > oneMinute) {
                    list.setShowTime(true);
                    list.setCreateTime(timeMillis);
                    lastTime = timeMillis;
                    Log.d(TAG, "changeList:0 " + lastTime);
                }
            }
        }
        list.setType(type);
        list.setContent(msg);
        addDataOne(list);
    }

    /**
     * Posts the current welcome text as a type 2 message so the server's record matches what was
     * shown; success only logs.
     */
    private void sendSuggest() {
        SendMessageParameter sendMessageParameter = new SendMessageParameter();
        sendMessageParameter.setType(2);
        sendMessageParameter.setCityCode(AppTray.getSharedString(ACCSManager.mContext, "cityCode"));
        sendMessageParameter.setContent(welcomeMsg);
        sendMessageParameter.setUserCode(UserManager.getManager(ACCSManager.mContext).getUser().getUserCode());
        HttpClient.shared()
                .create(SuggestService.class)
                .suggestSendMSG(sendMessageParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage("发送信息失败，请重试");
                    }

                    @Override
                    public void onNext(String resultBean) {
                        Logger.d("send suggest success");
                    }
                });
    }

    /**
     * Adapter添加并滑动
     */
    public void addDataOne(SuggestMessage bodyBean) {
        // Inserts at index equal to the current count, i.e. the end, then scrolls to the new last
        // item.
        adapter.addDataOne(adapter.getItemCount(), bodyBean);
        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Adapter设置展示
     */
    public void setData(List<SuggestMessage> list) {
        // Hands the whole list to the adapter, then scrolls to its last entry.
        adapter.addDataToAdapter(list);
        // The adapter is attached only here, so the list shows nothing until the first load
        // ends, with or without history.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.scrollToPosition(list.size() - 1);
    }

    /**
     * 欢迎语获取
     */
    private void getWelcomeMsg() {
        // Errors are ignored, so welcomeMsg keeps its previous text.
        HttpClient.shared()
                .create(SuggestService.class)
                .getSuggestWelcome()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String resultBean) {
                        // Affects only welcome items built after this point; a welcome already
                        // shown keeps the old text.
                        welcomeMsg = resultBean;
                    }
                });
    }

    /**
     * 键盘弹起时滚动到最后一条消息
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        Log.d(TAG, "onKeyboardChange: " + keyboardHeight);
        if (isShow) {
            // Keeps the newest message visible above the keyboard; hiding it does not scroll.
            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 reloads history only when result data came back; without data it only logs.
        if (requestCode == 101 && data != null) {
            Log.d(TAG, "onActivityResult: ");
            getData();
        } else if (requestCode == 101 && data == null) {
            Log.d(TAG, "onActivityResult: ");
        }
        // Called after the checks above, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

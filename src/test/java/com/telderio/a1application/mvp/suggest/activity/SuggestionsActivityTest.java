package com.telderio.a1application.mvp.suggest.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.mvp.suggest.vo.SuggestMessage;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsActivityTest {

    /**
     * Kept so that the tests can read the requests and bodies the screen sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        // The city code becomes the last segment of the read-report address, as in
        // /api/suggest/read/100009/140100.
        AppTray.putSharedString(RuntimeEnvironment.getApplication(), "cityCode", "140100");
    }

    private static void logIn(String userCode) {
        User user = new User();
        user.setUserCode(userCode);
        user.setMobile("13812345678");
        UserManager.getManager(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void welcomeSendChecksAnswerShownReadReportedAndHistory() {
        logIn("100009");
        SuggestionsActivity chat = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.lv_chat_msg);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppTestSupport.waitFor(() -> server.requests().contains("GET /api/suggest/read/100009/140100"));
        // The welcome line is itself saved to the server, and its body carries type 2.
        AppTestSupport.waitFor(() -> server.lastBody("suggest/save") != null);
        assertTrue(server.lastBody("suggest/save").contains("\"type\":2"));

        EditText edit = chat.findViewById(R.id.edit_chatmsg);
        // The number of save requests is taken before the refused sends, so the equality check
        // below proves that none of them reached the server.
        long saves = saves();
        char[] tooLong = new char[250];
        Arrays.fill(tooLong, '灯');
        // The first two strings are empty after trimming and get the "empty" toast. The third is
        // 250 characters long and gets the length toast, so 250 characters is already refused.
        for (String refused : new String[]{"", "  \n ", new String(tooLong)}) {
            send(chat, edit, refused);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(refused.isEmpty() || refused.trim().isEmpty()
                    ? "发送内容不能为空" : "您的发送内容不能超过250个汉字"));
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(saves, saves());

        send(chat, edit, "路灯坏了");
        AppTestSupport.waitFor(() -> {
            // Each poll moves the clock 100 ms, so that answers posted with a delay get a chance
            // to arrive. Three items are the welcome line, the sent text and the answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 3;
        });
        assertEquals("", edit.getText().toString());
        // The list is measured and laid out by hand because findViewHolderForAdapterPosition
        // returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("路灯坏了", text(list, 1, R.id.chat_send_right));
        assertTrue(text(list, 2, R.id.chat_from_left).contains("已收到您的留言“路灯坏了”"));

        // Opened again: the history, then a fresh welcome line after the last answer.
        SuggestionsActivity again = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.lv_chat_msg);
        // The four items are the stored welcome line, message and answer, plus the new welcome
        // line added after them.
        AppTestSupport.waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 4);

        // The history cannot be had: a message sent then is still shown.
        AppTestSupport.stopServer();
        SuggestionsActivity offline = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        RecyclerView empty = offline.findViewById(R.id.lv_chat_msg);
        // Only the adapter is awaited: with the server stopped, no history will arrive to fill it.
        AppTestSupport.waitFor(() -> empty.getAdapter() != null);
        send(offline, offline.findViewById(R.id.edit_chatmsg), "路灯又坏了");
        assertEquals(1, empty.getAdapter().getItemCount());
    }

    @Test
    public void timeShownForUserMessagesAfterAMinuteAndAnswersAfterTheService() throws Exception {
        logIn("100010");
        SuggestionsActivity chat = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        List<SuggestMessage> messages = new ArrayList<>();
        // Each pair is a type and a time in seconds. The test expects the user message at 70 s to
        // show its time, although it is only 40 s after the one at 30 s, because it is 70 s after
        // the welcome line at 0. The answer at 120 s shows its time after the type 3 entry. The
        // answer at 185 s shows it 65 s after that answer. The message at 190 s, 5 s later, does
        // not.
        int[][] typeAndSecond = {{2, 0}, {0, 30}, {0, 70}, {1, 100}, {3, 110}, {1, 120}, {1, 185}, {0, 190}};
        for (int[] m : typeAndSecond) {
            SuggestMessage message = new SuggestMessage();
            message.setType(m[0]);
            message.setCreateTime(m[1] * 1000L);
            messages.add(message);
        }
        // msgList and changeTimeList are private and reached by name, so renaming either of them
        // breaks this test at run time, not at compile time.
        Field msgList = SuggestionsActivity.class.getDeclaredField("msgList");
        msgList.setAccessible(true);
        msgList.set(chat, messages);
        Method changeTimeList = SuggestionsActivity.class.getDeclaredMethod("changeTimeList");
        changeTimeList.setAccessible(true);
        changeTimeList.invoke(chat);

        List<Boolean> shown = new ArrayList<>();
        for (SuggestMessage message : messages) {
            shown.add(message.isShowTime());
        }
        assertEquals(Arrays.asList(false, false, true, false, false, true, true, false), shown);
    }

    /**
     * Idling after the click lets the validation toast or the added row appear before the caller
     * asserts.
     */
    private static void send(SuggestionsActivity chat, EditText edit, String text) {
        edit.setText(text);
        chat.findViewById(R.id.btn_send_chat_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long saves() {
        // Counts exact request lines, so only POSTs to the save path are counted.
        return server.requests().stream().filter("POST /api/suggest/save"::equals).count();
    }

    /**
     * Works only after the list has been laid out; otherwise the holder is null and this throws
     * NullPointerException.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the hearing tests and the audiogram handling end to end. The classic test, the advanced
 * test and manual entry produce thresholds at seven frequencies per ear, ListeningDetailActivity
 * grades each ear, saving sends a record to the BackendServer, and 使用 fits the connected
 * HearingAid. Two tests switch the network off through Robolectric's ConnectivityManager shadow to
 * check that work done offline goes into the jallevia_fit_details table and reaches the server
 * after a connectivity broadcast.
 */
package cn.jallevia.app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cn.jallevia.app.ai.activity.HearingRecordActivity;
import cn.jallevia.app.ai.activity.ListeningDetailActivity;
import cn.jallevia.app.ai.activity.ListeningDetailSaveActivity;
import cn.jallevia.app.ai.activity.LoginActivity;
import cn.jallevia.app.ai.bean.LeftAndRightListening;
import cn.jallevia.app.ai.util.MyDBHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.HearingAid;
import standin.Host;
import standin.Phone;
import standin.WeChat;

@RunWith(RobolectricTestRunner.class)
public class HearingTestTest {

    /**
     * Frequencies of the seven points in each ear, in the order used by the entry fields and the
     * audiograms built below.
     */
    private static final int[] HZ = {250, 500, 1000, 2000, 4000, 6000, 8000};

    private BackendServer server;
    private String mobile;
    private Phone phone;
    private HearingAid aid;

    @Before
    public void setUp() {
        Host.install();
        server = Host.backend();
        mobile = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        // Each test gets a freshly registered user with password secret1, which atTestTab logs in
        // with.
        server.register(mobile, "secret1");
    }

    /** Logs in, links the aid and opens the test tab. */
    private void atTestTab() {
        phone = Phone.start(LoginActivity.class);
        phone.type("login_phone", mobile).type("login_password", "secret1").click("登录");
        aid = Host.connectHearingAid();
        phone.wait(2000).click("测试");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void typeEar(String side, int... db) {
        // Needs at least seven values; the field ids run from et1 to et7 in HZ order.
        for (int i = 0; i < 7; i++) phone.type("add_listening_" + side + "_et" + (i + 1), String.valueOf(db[i]));
    }

    private void manualEntry(int[] left, int[] right) {
        phone.click("手动录入");
        typeEar("left", left);
        phone.click("下一步");
        typeEar("right", right);
        phone.click("提交");
    }

    private static LeftAndRightListening audiogram(int[] left, int[] right) {
        LeftAndRightListening l = new LeftAndRightListening();
        l.setLeftParams(new ArrayList<>());
        l.setRightParams(new ArrayList<>());
        for (int i = 0; i < 7; i++) {
            // The bean setters return the bean, so each point is built in one expression; both
            // ears get the same HZ frequencies.
            l.getLeftParams().add(new LeftAndRightListening.ListeningParamBean().setFrequency(HZ[i]).setDecibel(left[i]));
            l.getRightParams().add(new LeftAndRightListening.ListeningParamBean().setFrequency(HZ[i]).setDecibel(right[i]));
        }
        return l;
    }

    @Test
    public void classicalTestStepsTheLevelAndGradesBothEars() {
        atTestTab();
        phone.click("经典测试").click("开始测试").wait(1100);
        assertEquals("频率250Hz/声压50dB", text("listening_test_label"));
        assertEquals(250, aid.tone[0]);

        // 20 dB steps, then 10 once the answer is confirmed, then 5 after it turns.
        phone.click("听到了");
        assertEquals("频率250Hz/声压30dB", text("listening_test_label"));
        phone.click("听到了").click("没听到");
        // Trace of the first frequency: heard at 50 goes to 30, heard at 30 goes to 20, missed at
        // 20 goes to 25, and heard at 25 ends 250 Hz and starts 500 Hz back at 50.
        assertEquals("频率250Hz/声压25dB", text("listening_test_label"));
        phone.click("听到了");
        assertEquals("频率500Hz/声压50dB", text("listening_test_label"));
        assertEquals(500, aid.tone[0]);

        // Always heard stops at 10 dB; never heard stops at 90 dB on the right ear.
        for (int f = 1; f < 7; f++) phone.click("听到了").click("听到了").click("听到了");
        for (int f = 0; f < 7; f++) phone.click("没听到").click("没听到").click("没听到");
        // After all fourteen frequencies, seven per ear, the app opens the result page by itself.
        assertEquals(ListeningDetailActivity.class, phone.top().getClass());
        assertEquals("左耳：正常", text("listening_detail_left_loss"));
        assertTrue(text("listening_detail_right_loss").contains("1级"));
    }

    @Test
    public void advancedTestTakesTheLevelOfEachBar() {
        atTestTab();
        phone.click("高级测试").click("开始测试").wait(1100);
        for (int f = 0; f < 14; f++) {
            // f % 7 + 1 reuses bar ids 1 to 7 for both ears: rounds 0 to 6 set the left bars to
            // 20, and rounds 7 to 13 set the right bars to 50.
            phone.drag("listening_test_type2_sb" + (f % 7 + 1), f < 7 ? 20 : 50);
            phone.click("listening_test_type2_ok" + (f % 7 + 1));
        }
        assertEquals(ListeningDetailActivity.class, phone.top().getClass());
        assertEquals("左耳：轻度听力损失", text("listening_detail_left_loss"));
        assertEquals("右耳：重度听力损失（3级）", text("listening_detail_right_loss"));
    }

    @Test
    public void gradesFollowTheMeanOfTheMiddleFrequencies() {
        int[][] cases = {{24, 25}, {39, 40}, {59, 60}, {5, 90}};
        // Expected grades per case: a mean of 25 moves normal hearing to mild loss, 40 gives
        // moderate grade 4, 60 gives severe grade 3, and 90 gives grade 1.
        String[][] grades = {{"左耳：正常", "右耳：轻度听力损失"}, {"左耳：轻度听力损失", "右耳：中度听力损失（4级）"},
                {"左耳：中度听力损失（4级）", "右耳：重度听力损失（3级）"}, {"左耳：正常", "右耳：高级重度听力损失（1级）"}};
        for (int c = 0; c < cases.length; c++) {
            int l = cases[c][0], r = cases[c][1];
            phone = Phone.start(new Intent(RuntimeEnvironment.getApplication(), ListeningDetailActivity.class)
                    .putExtra("listeningParam", audiogram(new int[]{90, l, l, l, l, 90, 90}, new int[]{10, r, r, r, r, 10, 10})));
            assertEquals(grades[c][0], text("listening_detail_left_loss"));
            assertEquals(grades[c][1], text("listening_detail_right_loss"));
        }
    }

    @Test
    public void manualEntrySavedUnderANewTesterThenAppliedToTheAid() {
        atTestTab();
        manualEntry(new int[]{20, 30, 40, 50, 60, 70, 80}, new int[]{20, 30, 40, 50, 60, 70, 80});
        assertEquals(ListeningDetailActivity.class, phone.top().getClass());

        phone.click("保存").click("新建测试人");
        phone.click("information_real_name").type("real_name_alert_name", "张三").click("real_name_alert_commit");
        // A birthday dialog left with exit sets no birthday.
        phone.click("information_birthday").click("birthday_alert_exit");
        phone.click("bt_ok");
        assertEquals(ListeningDetailSaveActivity.class, phone.top().getClass());
        // The newest server record is taken as the one this save created.
        BackendServer.Record record = server.records.get(server.records.size() - 1);
        assertEquals("张三", server.persons.get(record.pid).name);
        assertEquals("", server.persons.get(record.pid).birthday);
        // Type 2 marks a record made by manual entry; the offline test below launches with the
        // same type.
        assertEquals(2, record.type);

        phone.click("使用");
        // Using the record marks it in use on the server with sala 1.
        assertEquals(1, record.sala);
        assertNotNull(aid.musicEq);
        assertNotNull(aid.phoneEq);
        // Left losses rise from 20 dB at 250 Hz to 80 dB at 8000 Hz, so the top fitted gain ends
        // above the bottom one.
        assertTrue(aid.eqLeft[31] > aid.eqLeft[0]);
    }

    @Test
    public void usingARecordOfflineKeepsItLocallyUntilTheNetworkReturns() {
        atTestTab();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network info is kept first so that it can be restored once the offline part
        // is done.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), ListeningDetailActivity.class)
                .putExtra("pageType", 1).putExtra("type", 2)
                .putExtra("listeningParam", audiogram(new int[]{30, 30, 30, 30, 30, 30, 30}, new int[]{40, 40, 40, 40, 40, 40, 40})));
        phone.click("使用");
        assertEquals(ListeningDetailSaveActivity.class, phone.top().getClass());
        String userId = server.user(mobile).id;
        // While offline, nothing for this user reaches the server, yet the save page still opens.
        assertEquals(0, server.records.stream().filter(r -> r.userId.equals(userId)).count());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The restored network is announced with the connectivity broadcast, and settle lets the
        // upload finish before the records are counted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
        assertEquals(1, server.records.stream().filter(r -> r.userId.equals(userId)).count());
        SQLiteDatabase db = new MyDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("select is_saved from jallevia_fit_details where user_id = ?", new String[]{userId})) {
            assertTrue(c.moveToFirst());
            // After the upload the local row is flagged with is_saved = 1.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void aSavedRecordUsedOfflineFitsTheAidAndIsMarkedInUseOnTheServerLater() {
        atTestTab();
        manualEntry(new int[]{30, 30, 30, 30, 30, 30, 30}, new int[]{40, 40, 40, 40, 40, 40, 40});
        // Saving under 本人 files the record on the server for the logged-in user while the network
        // is still on.
        phone.click("保存").click("选择测试人").click("本人");
        BackendServer.Record record = server.records.get(server.records.size() - 1);
        int records = server.records.size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        phone.launch(new Intent(RuntimeEnvironment.getApplication(), HearingRecordActivity.class));
        phone.click("手动").wait(1500).click("使用");
        // The volume levels follow the loss of each ear on the aid's own level steps.
        assertTrue(aid.levelLeft > 0 && aid.levelRight > aid.levelLeft);
        SQLiteDatabase db = new MyDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("select sala, is_saved from jallevia_fit_details where id = ?", new String[]{record.id})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            // Use while offline is written locally as sala 1 with is_saved still 0, waiting for
            // upload.
            assertEquals(0, c.getInt(1));
        }

        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
        assertEquals(1, record.sala);
        // Coming back online updates the existing server record's sala instead of adding a new
        // one, so the count stays the same.
        assertEquals(records, server.records.size());
    }

    @Test
    public void aResultIsSharedToWeChatFriendsAndTimeline() {
        server.user(mobile).openId = WeChat.OPENID;
        atTestTab();
        manualEntry(new int[]{20, 20, 20, 20, 20, 20, 20}, new int[]{20, 20, 20, 20, 20, 20, 20});
        phone.click("保存").click("选择测试人").click("本人");
        int before = Host.weChat().shares.size();
        phone.click("分享").click("微信好友");
        phone.click("分享").click("朋友圈");
        assertEquals(before + 2, Host.weChat().shares.size());
        // Index before + 1 is the timeline share, which is made second; its first field is "1".
        assertEquals("1", Host.weChat().shares.get(before + 1)[0]);
        // Sharing leaves the save page on top.
        assertEquals(ListeningDetailSaveActivity.class, phone.top().getClass());
    }
}

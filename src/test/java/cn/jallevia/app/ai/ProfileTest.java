/*
 * Tests the 我的 tab and the pages behind it against the BackendServer from Host: the login prompt,
 * the masked mobile, the paged hearing record list and its tester filter, offline records from the
 * local table, the profile, address and medical history dialogs, the avatar upload and the
 * consultation page. record() puts audiograms straight into the server's records list. setUp keeps
 * the registered Person, so tests read back the fields the app changed on it.
 */
package cn.jallevia.app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jallevia.app.ai.activity.AboutUsActivity;
import cn.jallevia.app.ai.activity.ListeningDetailActivity;
import cn.jallevia.app.ai.activity.LoginActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Host;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private BackendServer server;
    private BackendServer.Person user;
    private String mobile;
    private Phone phone;

    @Before
    public void setUp() {
        Host.install();
        server = Host.backend();
        mobile = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        user = server.register(mobile, "secret1");
    }

    private void loggedInAtMine() {
        phone = Phone.start(LoginActivity.class);
        phone.type("login_phone", mobile).type("login_password", "secret1").click("登录").click("我的");
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void record(String pid, int db, String time) {
        JsonObject ear = new JsonObject();
        // All seven frequencies get the same level, given as comma-separated text that lines up
        // with the hz list below.
        ear.addProperty("db", db + "," + db + "," + db + "," + db + "," + db + "," + db + "," + db);
        ear.addProperty("hz", "250,500,1000,2000,4000,6000,8000");
        BackendServer.Record r = new BackendServer.Record();
        // Ids count up from 900000 with the list's size, so records added one after another get
        // distinct ids as long as none are removed.
        r.id = String.valueOf(900000 + server.records.size());
        r.userId = user.id;
        // The tester filter below matches records on this pid; null leaves a record without a
        // tester.
        r.pid = pid;
        r.leftData = ear.toString();
        r.rightData = ear.toString();
        r.createTime = time;
        server.records.add(r);
    }

    @Test
    public void mineTabAsksForLoginAndShowsTheMaskedMobile() {
        // Before login, the hearing records entry shows the login prompt instead of a list.
        phone = Phone.start(MainActivity.class).click("我的").click("听力档案");
        assertTrue(phone.texts().contains("您还没有登录，请先登录"));
        phone.click("去登录");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("login_phone", mobile).type("login_password", "secret1").click("登录").click("我的");
        // The mobile has eleven digits, so the mask keeps the first three and the last four,
        // indices 7 to 10, with four stars in between.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text("mine_user_mobile"));
        phone.click("关于我们");
        assertEquals(AboutUsActivity.class, phone.top().getClass());
    }

    @Test
    public void recordsPageInTensKeepAllPagesAfterADetailAndFilterByTester() {
        BackendServer.Person tester = new BackendServer.Person();
        tester.id = "880001";
        tester.owner = user.id;
        tester.name = "李四";
        server.persons.put(tester.id, tester);
        // Twelve records with levels 20 to 31 on consecutive days; only the first, the oldest,
        // belongs to the tester.
        for (int i = 0; i < 12; i++) record(i == 0 ? tester.id : null, 20 + i, String.format("2026-01-%02d 10:00:00", i + 1));
        loggedInAtMine();
        phone.click("听力档案");
        RecyclerView list = (RecyclerView) phone.find("hearing_record_recycle");
        // The list loads ten per page; reaching position 9 fetches the second page with the
        // remaining two, so 10 + 2 = 12.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        phone.settle();
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        phone.settle().click("2026-01-12 10:00:00");
        assertEquals(ListeningDetailActivity.class, phone.top().getClass());
        // A record opened from the list offers 使用.
        assertTrue(phone.texts().contains("使用"));
        // Back on the list it reloads from the first page, and pages on from there.
        phone.back();
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        phone.settle();
        assertEquals(12, list.getAdapter().getItemCount());

        // Ten more records for the tester, dated before the others, give the tester eleven in all.
        for (int i = 0; i < 10; i++) record(tester.id, 40, String.format("2025-12-%02d 10:00:00", i + 1));
        android.widget.Spinner spinner = (android.widget.Spinner) phone.find("spinner");
        // Selection 2 of the spinner is the tester choice that the search below applies.
        spinner.setSelection(2);
        list.scrollToPosition(0);
        // The choice stays while a record is looked at before the search.
        phone.settle().click("2026-01-12 10:00:00").back();
        phone.click("搜索");
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(phone.texts().contains("测试人：李四"));
        // The next page keeps the search's filter: only 李四's eleventh record comes.
        list.scrollToPosition(9);
        phone.settle();
        // With the filter, the tester's eleven records split into a page of ten and a page of one:
        // 10 + 1 = 11.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineRecordsComeFromThePhone() {
        loggedInAtMine();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes off only after login, so the list is read with the user already signed
        // in.
        shadowOf(cm).setActiveNetworkInfo(null);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("user_id", user.id);
        row.put("create_time", "2026-02-02 08:00:00");
        row.put("left_data_db", "30,30,30,30,30,30,30");
        row.put("left_data_hz", "250,500,1000,2000,4000,6000,8000");
        row.put("right_data_db", "40,40,40,40,40,40,40");
        row.put("right_data_hz", "250,500,1000,2000,4000,6000,8000");
        row.put("type", 2);
        row.put("sala", 1);
        row.put("is_saved", 0);
        // The row goes directly into the app's local table with the columns the app reads; type 2
        // is listed under 手动, and sala 1 with is_saved 0 matches a record used offline but not yet
        // uploaded.
        new cn.jallevia.app.ai.util.MyDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("jallevia_fit_details", null, row);
        phone.click("听力档案");
        assertTrue(phone.texts().contains("2026-02-02 08:00:00"));
        assertTrue(phone.texts().contains("手动"));
    }

    @Test
    public void ownProfileEditsAreSavedAndShownAgain() {
        loggedInAtMine();
        phone.click("资料").click("我的资料");
        phone.click("information_real_name").type("real_name_alert_name", "王五").click("real_name_alert_commit");
        // The name is saved on the server user and shown on the page as soon as the dialog
        // commits.
        assertEquals("王五", user.name);
        assertEquals("王五", text("information_real_name_tv"));
        phone.click("information_sex").click("女").click("sex_alert_commit");
        // Choosing 女 stores gender 1.
        assertEquals(1, user.gender);
        assertEquals("女", text("information_sex_tv"));
        phone.click("information_real_name").type("real_name_alert_name", "").click("real_name_alert_commit");
        assertEquals("修改姓名不能为空", phone.toast());
    }

    @Test
    public void addressPickersAndDetailAreSaved() {
        loggedInAtMine();
        phone.click("资料").click("我的资料").click("information_address");
        // The province picker is swiped by -1000 before commit so that a later entry is chosen;
        // the city picker is then committed untouched.
        phone.click("address_message_province_ll").swipe("address_scroll_alert_psv", -1000).click("address_scroll_alert_commit");
        assertEquals("四川省", user.address.get("province"));
        phone.click("address_message_city_ll").click("address_scroll_alert_commit");
        assertEquals("成都市", user.address.get("city"));
        // An untouched picker saves the entry it shows, its first.
        phone.click("address_message_district_ll").click("address_scroll_alert_commit");
        assertEquals("锦江区", user.address.get("area"));
        phone.type("address_message_address_et", "人民南路1号").back();
        // The detail field is saved when the page is left with back, under the key detailedadd
        // next to province, city and area.
        assertEquals("人民南路1号", user.address.get("detailedadd"));
    }

    @Test
    public void medicalHistoryAnswersAreSaved() {
        loggedInAtMine();
        phone.click("资料").click("我的资料").click("information_medical_history");
        phone.click("medical_history_ll1").click("scroll_alert_commit");
        // The first history picker, committed untouched, stores the entry it shows, 2年, under
        // hearingLoss and shows it in the row.
        assertEquals("2年", user.history.get("hearingLoss"));
        assertEquals("2年", text("medical_history_tv1"));
        phone.click("medical_history_ll2").swipe("scroll_alert_psv", 1000).click("scroll_alert_commit");
        // A swipe of 1000 on the second picker gives the family answer 1.
        assertEquals(1, user.history.get("family"));
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndKept() throws IOException {
        loggedInAtMine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        phone.click("账号管理");
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text("idmanage_user_phone"));
        // A user registered by phone alone shows 否 for the WeChat binding.
        assertEquals("否", text("idmanage_bandwechat"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file's content is not checked; only the URL where the upload ends up is.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        phone.click("头像").click("从相册选择");
        // answer delivers RESULT_OK with the picture's file Uri as the gallery's result.
        phone.answer(android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(user.img.startsWith(server.base() + "files/"));
        // The uploaded image URL is kept both on the server user and in the "YE" preferences under
        // headImg.
        assertEquals(user.img, RuntimeEnvironment.getApplication().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("headImg", ""));
    }

    @Test
    public void consultationIsSentAndTheHotlineDialled() {
        loggedInAtMine();
        phone.click("咨询听力师").click("hearing_consult_call");
        // Dialling leaves the app, so it is checked as the last outside intent, with action
        // ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, phone.outside.get(phone.outside.size() - 1).getAction());
        phone.click("提交");
        // Submitting with nothing typed only shows the reminder toast.
        assertEquals("请先填写您的问题哦亲~", phone.toast());
        phone.type("hearing_consult_et", "耳鸣怎么办").click("提交");
        // Each feedback entry holds the question text at index 1.
        assertEquals("耳鸣怎么办", server.feedback.get(server.feedback.size() - 1)[1]);
        assertTrue(phone.texts().contains("提交成功"));
    }
}

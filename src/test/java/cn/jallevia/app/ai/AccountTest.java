/*
 * Drives the account screens end to end under Robolectric. Each test registers or reuses a random
 * mobile on the BackendServer from Host, moves through activities with Phone by typing into view
 * ids and clicking labels, and then checks the top activity, toasts, the server's user fields and
 * the "YE" shared preferences. SMS codes are read back from the server's codes map, keyed by
 * mobile and a purpose number, instead of being typed by a person.
 */
package cn.jallevia.app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import cn.jallevia.app.ai.activity.AuthCodeActivity;
import cn.jallevia.app.ai.activity.AuthCodeLoginActivity;
import cn.jallevia.app.ai.activity.HearingConsultActivity;
import cn.jallevia.app.ai.activity.IDManageActivity;
import cn.jallevia.app.ai.activity.LoginActivity;
import cn.jallevia.app.ai.activity.RegisterActivity;
import cn.jallevia.app.ai.activity.SplashActivity;
import cn.jallevia.app.ai.activity.UnReceiveAuthCodeActivity;
import cn.jallevia.app.ai.view.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Host;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;
    private String mobile;

    @Before
    public void setUp() {
        Host.install();
        server = Host.backend();
        // Math.random() is below 1, so the cast gives 0 to 99999999 and %08d pads it to eight
        // digits, which always makes eleven digits in all; for example 0.0012 gives 120000, padded
        // to 00120000.
        mobile = "139" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    @Test
    public void passwordLoginOpensMain() {
        Phone phone = loggedIn();
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(MyApplication.isLogin());
        // The saved token must equal the one the server issued; getString defaults to "", so a
        // missing token fails this assertion instead of throwing.
        assertEquals(server.user(mobile).token,
                RuntimeEnvironment.getApplication().getSharedPreferences("YE", Context.MODE_PRIVATE).getString("token", ""));
    }

    /**
     * Shared by the tests that need a logged-in session: it registers with password secret1 and
     * returns the Phone on whatever page the login leads to.
     */
    private Phone loggedIn() {
        server.register(mobile, "secret1");
        Phone phone = Phone.start(LoginActivity.class);
        phone.type("login_phone", mobile).type("login_password", "secret1").click("登录");
        return phone;
    }

    private String code(String sala) {
        // Purpose numbers as the tests use them: "0" for registering or binding, "1" for SMS
        // login, "2" for resetting or changing the password.
        return server.codes.get(mobile + "/" + sala);
    }

    private static android.content.SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("YE", Context.MODE_PRIVATE);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        server.register(mobile, "secret1");
        Phone phone = Phone.start(LoginActivity.class);
        phone.type("login_phone", mobile).click("忘记密码");
        assertEquals(AuthCodeActivity.class, phone.top().getClass());
        phone.click("获取验证码").type("auth_code_auth_code", code("2")).click("下一步");
        phone.type("set_password_password", "newpass1").click("完成");
        // Finishing the reset both changes the server's password and logs in, so the flow ends on
        // MainActivity.
        assertEquals("newpass1", server.user(mobile).password);
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void smsLoginCountsDownTheResendButton() {
        server.register(mobile, "secret1");
        Phone phone = Phone.start(AuthCodeLoginActivity.class);
        phone.type("auth_code_login_phone", mobile).click("获取验证码");
        // Requesting a code starts the resend countdown on the button at "60 S".
        assertEquals("60 S", ((TextView) phone.find("auth_code_login_auth_code_go")).getText().toString());
        // A code the server never sent gives the 验证码错误 toast, and the real code typed afterwards
        // into the same field still logs in.
        phone.type("auth_code_login_auth_code", "000000x").click("登录");
        assertEquals("验证码错误", phone.toast());
        phone.type("auth_code_login_auth_code", code("1")).click("登录");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void registeringSetsThePasswordAndLogsIn() {
        Phone phone = Phone.start(RegisterActivity.class);
        phone.type("register_phone", mobile).click("获取验证码");
        phone.type("register_auth_code", code("0")).click("register_cb").click("register_commit");
        phone.type("set_password_password", "abc12").click("完成");
        // "abc12" has five characters and is refused with the minimum-six toast, while "abc123"
        // has six and passes, so the boundary is exactly six.
        assertEquals("密码长度不能少于6位", phone.toast());
        phone.type("set_password_password", "abc123").click("完成");
        assertEquals("abc123", server.user(mobile).password);
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void aRegisteredPhoneIsSentToLogin() {
        server.register(mobile, "secret1");
        Phone phone = Phone.start(RegisterActivity.class);
        // Typing the number alone, with no click, is enough to trigger the already-registered
        // toast.
        phone.type("register_phone", mobile);
        assertEquals("手机号已注册，前去登录", phone.toast());
        // The register page must be gone: either nothing is left on the stack or another activity
        // is on top.
        assertTrue(phone.top() == null || phone.top().getClass() != RegisterActivity.class);
    }

    @Test
    public void passwordIsChangedFromAccountManagement() {
        Phone phone = loggedIn();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), IDManageActivity.class));
        phone.click("修改密码").click("获取验证码").type("auth_code_auth_code", code("2")).click("下一步");
        phone.type("set_password_password", "changed1").click("完成");
        assertEquals("changed1", server.user(mobile).password);
    }

    @Test
    public void codeNotReceivedPageGoesBack() {
        Phone phone = Phone.start(AuthCodeLoginActivity.class);
        phone.click("收不到验证码");
        assertEquals(UnReceiveAuthCodeActivity.class, phone.top().getClass());
        phone.click("返回");
        assertEquals(AuthCodeLoginActivity.class, phone.top().getClass());
    }

    @Test
    public void logoutKeepsOnlyTheMobile() {
        Phone phone = loggedIn();
        phone.click("我的").click("user_exit");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(mobile, saved().getString("mobile", ""));
        // Exactly one preference may remain after logout, and it must be the mobile, so the token
        // and other login data are removed.
        assertEquals(1, saved().getAll().size());
    }

    @Test
    public void cancellingTheAccountDeletesItAndRestarts() {
        MyApplication.getInstance().policyStatus = true;
        Phone phone = loggedIn();
        Host.connectHearingAid();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), IDManageActivity.class));
        phone.click("注销账号").click("确定");
        assertEquals(null, server.user(mobile));
        // As after logout, one entry survives cancellation, though this test does not check which
        // one.
        assertEquals(1, saved().getAll().size());
        assertEquals(SplashActivity.class, phone.top().getClass());
        // The aid is still linked: connecting goes straight on to login.
        phone.wait(2000).click("连接设备");
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void aStaleTokenLogsOut() {
        Phone phone = loggedIn();
        // Replacing the server's token leaves the phone holding a token the server no longer
        // knows, and the next request the app sends, here the consultation submit, is refused.
        server.user(mobile).token = "elsewhere";
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), HearingConsultActivity.class));
        phone.type("hearing_consult_et", "你好").click("提交");
        assertEquals("此账号已在别的设备上使用，请重新登陆", phone.toast());
        // The forced logout keeps the mobile, as the manual logout does, but clears the login
        // state.
        assertEquals(mobile, saved().getString("mobile", ""));
        assertTrue(!MyApplication.isLogin());
    }

    @Test
    public void weChatLoginBindsThePhoneThenLogsIn() {
        // The stand-in's one WeChat user starts unbound.
        server.persons.values().forEach(p -> {
            if (standin.WeChat.OPENID.equals(p.openId)) p.openId = "";
        });
        server.register(mobile, "secret1");
        Phone phone = Phone.start(AuthCodeLoginActivity.class);
        // With no person holding the WeChat openid, the WeChat button leads to RegisterActivity in
        // its bind-phone mode, titled 绑定手机.
        phone.click("auth_code_login_wechat");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        assertEquals("绑定手机", ((TextView) phone.find("register_title")).getText().toString());
        phone.type("register_phone", mobile).click("获取验证码");
        // Binding uses the purpose "0" code, as registering does, and stores the WeChat openid on
        // the user who is already registered.
        phone.type("register_auth_code", code("0")).click("register_cb").click("register_commit");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(standin.WeChat.OPENID, server.user(mobile).openId);

        // A fresh Phone on LoginActivity checks that, once the phone is bound, the WeChat button
        // goes straight to MainActivity.
        phone = Phone.start(LoginActivity.class);
        phone.click("login_wechat");
        assertEquals(MainActivity.class, phone.top().getClass());
    }
}

/*
 * Robolectric tests of the splash screen's consent flow, driven through Phone by the texts a user
 * taps. A privacy prompt appears only after two seconds, and its agreement and policy links open
 * their own screens. Agreeing stores policy_status and moves on to the connect screen, a consent
 * already set skips the prompt, and declining twice leaves no activity.
 */
package cn.jallevia.app.ai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jallevia.app.ai.view.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void consentIsAskedAfterTwoSecondsAndAcceptingGoesOnToConnect() {
        Phone phone = Phone.start(SplashActivity.class);
        assertTrue(phone.texts().contains("版本2.3.4"));
        phone.wait(2000);
        // The prompt's title is checked only after the two-second wait, since the splash shows
        // first.
        assertTrue(phone.texts().contains("亿耳易配隐私政策"));

        phone.click("《用户协议》");
        assertEquals(AgreementActivity.class, phone.top().getClass());
        // 同意 ("agree") on the agreement screen returns to the prompt, which is why the policy link
        // can be tapped next.
        phone.click("同意");
        phone.click("《隐私政策》");
        assertEquals(PolicyActivity.class, phone.top().getClass());
        phone.click("同意");

        // wait returns the Phone, so the tap chains; agreeing here must leave true under
        // policy_status in the app's preferences before the connect screen is on top.
        phone.wait(3000).click("同意");
        assertTrue(MyApplication.getInstance().getSp().getBoolean("policy_status", false));
        assertEquals(ConnectEquipmentActivity.class, phone.top().getClass());

        // A restart in the same process (as after cancelling the account) does not ask again.
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        phone.wait(2000);
        assertEquals(ConnectEquipmentActivity.class, phone.top().getClass());
    }

    @Test
    public void aStoredConsentGoesStraightOn() {
        // The field is set before the splash starts, so no prompt should show and the two-second
        // wait alone leads to the connect screen.
        MyApplication.getInstance().policyStatus = true;
        Phone phone = Phone.start(SplashActivity.class).wait(2000);
        assertEquals(ConnectEquipmentActivity.class, phone.top().getClass());
    }

    @Test
    public void decliningTwiceEndsTheApp() {
        Phone phone = Phone.start(SplashActivity.class).wait(2000);
        // 不同意 is "disagree"; the first refusal brings a second dialog titled 温馨提示, and its 退出应用
        // ("exit app") must leave no activity on top.
        phone.click("不同意");
        assertTrue(phone.texts().contains("温馨提示"));
        phone.click("退出应用");
        assertNull(phone.top());
    }
}

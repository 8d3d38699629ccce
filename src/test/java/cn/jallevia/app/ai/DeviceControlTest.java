/*
 * Checks the hearing-aid controls on MainActivity against a HearingAid object from Host. Each test
 * moves a tab, switch or bar with Phone, lets the app's pending work run with settle or wait, and
 * reads the aid's fields. Some tests first set aid fields and then check what the pages show.
 * setUp returns only when the home page shows the left level 5 reported by the aid.
 */
package cn.jallevia.app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.jallevia.app.ai.service.MyDBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HearingAid;
import standin.Host;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    private Phone phone;
    private HearingAid aid;

    @Before
    public void setUp() {
        phone = Phone.start(MainActivity.class);
        aid = Host.connectHearingAid();
        // The home page polls the status once a second until the aid has answered.
        phone.waitFor(() -> "5".equals(text("home_tv_left_ear")));
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void tabsSwitchAndDoubleBackExits() {
        // Opening MainActivity also starts MyDBService.
        assertTrue(phone.services.containsKey(MyDBService.class));
        phone.click("测试");
        assertTrue(phone.texts().contains("经典测试"));
        phone.click("我的");
        assertTrue(phone.texts().contains("账号管理"));
        phone.click("首页");
        assertTrue(phone.texts().contains("切换模式"));

        phone.back();
        assertEquals("再次点击，退出程序", phone.toast());
        // After waiting 2.5 s the exit window has run out, so this back counts as a first press
        // again and MainActivity stays; the next back, sent at once, closes it and leaves no
        // activity.
        phone.wait(2500).back();
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void statusFillsTheVolumeBarsAndMovingOneSetsTheAid() {
        SeekBar left = (SeekBar) phone.find("home_sb_left_ear");
        // The bar's range equals the aid's level count, so a progress value is sent as the same
        // level: 9 becomes levelLeft 9.
        assertEquals(HearingAid.LEVEL_COUNT, left.getMax());
        assertEquals("5", text("home_tv_left_ear"));
        assertEquals("通用模式", text("home_modle_name"));

        left.setProgress(9);
        phone.settle();
        assertEquals(9, aid.levelLeft);
        // Only the ear that was moved is written; the right ear keeps the 5 it reported.
        assertEquals(5, aid.levelRight);
    }

    @Test
    public void listeningModeNoiseLowCutAndPresetReachTheAid() {
        phone.click("切换模式");
        phone.click("户外").wait(1500);
        assertEquals(1, aid.mode);
        assertEquals("户外模式", ((TextView) phone.top().findViewById(R.id.home_modle_name)).getText().toString());
        // Mode 2's flags came back with the status: low cut on, noise reduction 2.
        assertTrue(((Switch) phone.find("modle_pop_lc_sw")).isChecked());
        assertEquals("2", text("listen_modle_pop_restrain_tv"));

        ((SeekBar) phone.find("listen_modle_pop_sb")).setProgress(5);
        phone.click("modle_pop_mfa_sw").settle();
        // Moving the noise bar to 5 and toggling the switch both end up in this one modeFlags
        // value; 恢复默认 later writes a different value and unchecks the switch.
        assertEquals(0x5F, aid.modeFlags[1]);

        phone.click("恢复默认").wait(1500);
        assertEquals(0x2C, aid.modeFlags[1]);
        assertFalse(((Switch) phone.find("modle_pop_mfa_sw")).isChecked());
    }

    @Test
    public void loudSoundProtectionIsReadAndSet() {
        aid.inr = true;
        aid.inrLevel = 2;
        phone.click("大声保护").wait(1500);
        assertTrue(((Switch) phone.find("voice_protect")).isChecked());
        assertEquals("60db", text("voice_protect_tv"));

        phone.drag("voice_protect_sb", 3);
        // Dragging the level bar to 3 keeps protection on; only the switch turns it off.
        assertEquals(3, aid.inrLevel);
        assertTrue(aid.inr);
        phone.click("voice_protect");
        assertFalse(aid.inr);
    }

    @Test
    public void sixBandAndFineEqualizersSetTheAidsGains() {
        aid.eqLeft[2] = 4;
        phone.click("频域设置").wait(1000);
        assertEquals("4", text("frequency_domain_setting_db2"));
        phone.drag("frequency_domain_setting_sb6", 25);
        // Six-band bar 6 writes eqLeft[31] and leaves the other entries as they were; both drags
        // fit a gain of progress minus 15, since 25 gives 10 here and 5 gives -10 below.
        assertEquals(10, aid.eqLeft[31]);
        assertEquals(4, aid.eqLeft[2]);
        phone.click("右耳").wait(500).drag("frequency_domain_setting_sb1", 5);
        assertEquals(-10, aid.eqRight[1]);

        phone.click("精细调节").wait(1000).drag("fine_tuning_sb3", 20);
        // Fine bar 3 writes eqLeft[2], the entry that six-band label 2 read; 20 − 15 gives 5, and
        // index 31 keeps its 10.
        assertEquals(5, aid.eqLeft[2]);
        assertEquals(10, aid.eqLeft[31]);
    }
}

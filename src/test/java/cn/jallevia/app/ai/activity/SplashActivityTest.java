package cn.jallevia.app.ai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.view.MyApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void acceptingThePolicyStoresItAndGoesToConnect() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dialog.findViewById(R.id.custom_dialog_ok).performClick();

        assertTrue(MyApplication.getInstance().getSp().getBoolean("policy_status", false));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConnectEquipmentActivity.class.getName(), next.getComponent().getClassName());
    }
}

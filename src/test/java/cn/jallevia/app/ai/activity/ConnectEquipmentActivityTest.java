package cn.jallevia.app.ai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.jallevia.app.ai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HearingAid;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ConnectEquipmentActivityTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void linkingTheAidShowsConnectedAndGoesOnToLogin() {
        ConnectEquipmentActivity activity = Robolectric.buildActivity(ConnectEquipmentActivity.class).setup().get();
        HearingAid aid = Host.connectHearingAid();

        assertNotNull(aid);
        assertEquals("已连接", ((TextView) activity.findViewById(R.id.base_title_right_tv)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

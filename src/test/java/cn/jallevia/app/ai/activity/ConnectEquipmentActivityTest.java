/*
 * Robolectric tests of the equipment-connection screen, with Host.install() run before each one.
 * One test checks that linking a hearing aid sets the title's right-hand label to "connected" and
 * starts the login screen exactly once. The other checks that after the link drops, a press of the
 * connect button links a different HearingAid.
 */
package cn.jallevia.app.ai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
    public void linkingTheAidShowsConnectedAndGoesOnToLoginOnce() {
        ConnectEquipmentActivity activity = Robolectric.buildActivity(ConnectEquipmentActivity.class).setup().get();
        HearingAid aid = Host.connectHearingAid();

        assertNotNull(aid);
        // 已连接 reads "connected"; the label is the title bar's right-hand text view, which the
        // second test also watches.
        assertEquals("已连接", ((TextView) activity.findViewById(R.id.base_title_right_tv)).getText().toString());
        // getNextStartedActivity removes the oldest recorded start, so the call below sees only
        // later starts; null there means login was started once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The aid's later replies repeat the link state; the screen has gone on already.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void afterADropTheButtonLinksTheAidAgain() throws java.io.IOException {
        ConnectEquipmentActivity activity = Robolectric.buildActivity(ConnectEquipmentActivity.class).setup().get();
        HearingAid first = Host.connectHearingAid();
        first.drop();
        // Idling a second lets the scheduled work that reacts to the drop run before the label is
        // read; 未连接 reads "not connected".
        Host.idle(1000);
        TextView state = activity.findViewById(R.id.base_title_right_tv);
        assertEquals("未连接", state.getText().toString());

        activity.findViewById(R.id.connect_equipment_connect).performClick();
        // Polls in 100 ms steps for at most 60 rounds, about six seconds, then leaves the assert
        // below to fail if the label never changed.
        for (int i = 0; i < 60 && !"已连接".equals(state.getText().toString()); i++) Host.idle(100);
        assertEquals("已连接", state.getText().toString());
        // assertNotSame compares identity, so the reconnect must have produced a new HearingAid
        // object rather than reusing the dropped one.
        assertNotSame(first, HearingAid.current());
    }
}

/*
 * The start: runs the app under Robolectric from its launcher activity, shows what the user
 * sees (the current activity, its texts, the latest toast, a PNG of the window in target/), then
 * takes a user's actions from standard input, one a line:
 *   click TEXT|ID   type ID TEXT   wait MS   back   connect (the hearing aid)   drop (its link)   show   quit
 */
package standin;

import android.app.Activity;

import cn.jallevia.app.ai.activity.ConnectEquipmentActivity;
import cn.jallevia.app.ai.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private Phone phone;
    private int shots;
    private boolean attached;

    @Test
    public void run() throws Exception {
        phone = Phone.start(SplashActivity.class);
        show();
        phone.wait(2000);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) continue;
            try {
                switch (words[0]) {
                    case "click": phone.click(line.trim().substring(6)); break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "wait": phone.wait(Integer.parseInt(words[1])); break;
                    case "back": phone.back(); break;
                    case "connect": Host.connectHearingAid(); phone.settle(); break;
                    case "drop": HearingAid.current().drop(); phone.wait(1000); break;
                    case "show": break;
                    case "quit": return;
                    default: System.out.println("? " + line); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            show();
            // The aid is in range: it links once the app waits for it on the connect screen.
            if (!attached && phone.top() instanceof ConnectEquipmentActivity) {
                attached = true;
                Host.connectHearingAid();
                phone.settle();
                show();
            }
            if (phone.top() == null) {
                System.out.println("== the app has ended");
                return;
            }
        }
    }

    private void show() throws Exception {
        Activity top = phone.top();
        System.out.println("== " + (top == null ? "(no activity)" : top.getClass().getSimpleName()));
        for (String text : phone.texts()) System.out.println("   " + text);
        if (phone.toast() != null) System.out.println("   toast: " + phone.toast());
        String png = "target/screen-" + (++shots) + ".png";
        phone.png(png);
        System.out.println("   picture: " + png);
        System.out.flush();
    }
}

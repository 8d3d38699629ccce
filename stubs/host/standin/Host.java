/*
 * What Android and the phone would give the app, set up under Robolectric for the tests and the
 * start: the AndroidKeyStore provider, the Bluetooth service bound as the platform binds it, the
 * hearing-aid stand-in connected over A2DP, the backend and WeChat stand-ins with the settings
 * that point the app at them.
 */
package standin;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import cn.jallevia.app.ai.view.MyApplication;

import com.beldero.hear.lib.bluetooth.comb.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static BackendServer backend;
    private static WeChat weChat;
    private static Service service;

    private Host() {
    }

    /** The backend stand-in the app talks to. */
    public static BackendServer backend() {
        return backend;
    }

    public static WeChat weChat() {
        return weChat;
    }

    /**
     * Installs the key store and binds the Bluetooth service, as the platform would before the
     * app's first bind. Call before the first activity starts.
     */
    public static void install() {
        if (java.security.Security.getProvider("AndroidKeyStore") == null) {
            java.security.Security.addProvider(new AndroidKeyStoreProvider());
        }
        try {
            if (backend == null) {
                // Set before the app's MyUrl reads it; one server serves every run in this JVM.
                backend = new BackendServer().start(0);
                System.setProperty("jallevia.baseUrl", backend.base());
                weChat = new WeChat();
                System.setProperty("wechat.api", weChat.start());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // A new app process: what the last one left in memory is gone.
        if (service != null) {
            try {
                service.onDestroy();
            } catch (IllegalArgumentException e) {
                // its receivers went with the last test's application
            }
        }
        MyApplication.bluetoothConnect = false;
        MyApplication.data = new Bundle();
        MyApplication.api = weChat.api();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // The service is bound once; every later bind gets its binder, as on a device.
        ArrayList<Integer> vendors = new ArrayList<>();
        vendors.add(2);
        Intent intent = new Intent(app, Service.class)
                .putExtra("action", 23)
                .putExtra("isEnableAuth", true)
                .putIntegerArrayListExtra("supportBtVendor", vendors);
        service = Robolectric.buildService(Service.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), binder);
    }

    /**
     * Connects the hearing aid over A2DP once the service's worker waits for a device, then runs
     * the main looper until its link detector reports the aid ready.
     */
    public static HearingAid connectHearingAid() {
        waitForWorker();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HearingAid.MAC);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        for (int i = 0; i < 100 && HearingAid.current() == null; i++) idle(50);
        // The link detector probes 3 s after the link is up and opens on the aid's next status.
        for (int i = 0; i < 40; i++) idle(100);
        return HearingAid.current();
    }

    /** Runs the main looper for ms of its clock, giving other threads real time too. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(Math.min(ms, 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForWorker() {
        for (int i = 0; i < 200; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("AsyncWork".equals(t.getName()) && t.getState() == Thread.State.WAITING) return;
            }
            idle(10);
        }
    }
}

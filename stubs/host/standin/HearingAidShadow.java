/*
 * Robolectric shadow of BluetoothDevice that connects an RFCOMM socket to the hearing-aid
 * stand-in when the app opens one to HearingAid.MAC, a new socket for each link.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class HearingAidShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (!HearingAid.MAC.equals(device.getAddress())) return super.createRfcommSocketToServiceRecord(uuid);
        // Each link to the aid gets its own socket: Robolectric's one cached socket stays closed
        // after a drop.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        HearingAid.attach(socket, Shadow.extract(socket));
        return socket;
    }
}

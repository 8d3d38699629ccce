/*
 * Runs as a bound Android service that owns one ISSCProxy: onCreate builds it from the
 * application, and onDestroy recycles it and drops it. Clients bind and get the service itself
 * through LocalBinder, typed as IISSCProxy. Its availability, write, band and toggle calls are
 * passed on to that proxy. The lifecycle callbacks only log and defer to Service.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.beldero.hear.lib.audio.IBand;

import java.util.ArrayList;

@Deprecated
final class ISSCService extends Service implements IISSCProxy {

    private static final String TAG = "ISSCService";
    private static final boolean IS_DBG = true;

    private final IBinder _binder = new LocalBinder();

    /**
     * Makes onDestroy run its teardown at most once, so the proxy is recycled a single time.
     */
    private boolean _isDestroyed = false;

    private ISSCProxy _proxy = null;


    public ISSCService() {super();}

    private static void printD(String s){
        if(s==null)
        {
            return;
        }
        Log.d(TAG, s);
    }



    @Override
    public void onCreate() {
        printD("[onCreate]");
        super.onCreate();
        // Creates a proxy only when none exists, so a repeated onCreate keeps the current one.
        if (_proxy == null) {
            _proxy = new ISSCProxy(getApplication());
        }
    }


    @Override
    public void onDestroy() {
        printD("[onDestroy]");
        // A second onDestroy returns here without calling super.onDestroy again.
        if (_isDestroyed) {
            return;
        }
        _isDestroyed = true;

        if (_proxy != null) {
            _proxy.recycle();
        }
        _proxy = null;

        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        printD("[onBind]");
        return _binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        printD("[onUnbind]");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent arg0) {
        printD("[onRebind]");
        super.onRebind(arg0);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        printD("[onStartCommand]: PID=" + android.os.Process.myPid());
        printD("[onStartCommand]: getPackageName=" + getPackageName());
        printD("[onStartCommand]: flags=" + flags + ", startId=" + startId);
        // A WRITE intent only has the first byte of its "data" extra logged; nothing reaches the
        // proxy from this path.
        if(intent != null && "com.beldero.bluetooth.cmd.WRITE".equals(intent.getAction()))
        {
            byte[] byteValue = intent.getByteArrayExtra("data");
            printD("get="+byteValue[0]);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public final class LocalBinder extends Binder {

        /**
         * Returns the service itself, so bound clients call into the proxy through the methods
         * below.
         */
        public IISSCProxy getService() {
            return ISSCService.this;
        }
    }

    @Override
    public boolean isAvailable(int buz) {
        // Reports false once onDestroy has cleared the proxy.
        return _proxy!=null&&_proxy.isAvailable(buz);
    }

    /**
     * Reaches the proxy directly, so this needs onCreate to have run and onDestroy not to have
     * run.
     */
    @Override
    public boolean write(byte[] buz) {
        return _proxy.write(buz);
    }

    public boolean setBands(ArrayList<IBand> bands){
        return _proxy.setBands(bands);
    }

    @SuppressWarnings("unused")
    public void recycle() {}

    @Override
    public void toggle(boolean buz) {
        // Does nothing once the proxy has been cleared.
        if(_proxy != null){
            _proxy.toggle(buz);
        }
    }
}

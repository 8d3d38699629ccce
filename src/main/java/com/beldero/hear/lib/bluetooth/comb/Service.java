/*
 * Android bound service that hands its IService calls to a Controller and relays the Controller's
 * events to every registered listener. onCreate must run first: it builds the binder, the listener
 * list and the relay listener _l. Each onBind then replaces the Controller, gives it _l as its
 * callback and runs command 4. onDestroy clears and nulls this shared state, so the delegating
 * methods then return null or false.
 */
package com.beldero.hear.lib.bluetooth.comb;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.beldero.hear.lib.bluetooth.IService;
import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.util.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * 藍牙服務組件
 */
@SuppressWarnings("unused")
public class Service extends android.app.Service implements IService
{
   private IBinder binder = null;
   private Controller controller = null;
   protected OnEventListener _l = null;
   private List<OnEventListener> listeners = null;
   /**
    * Set once by onDestroy; after that, add, remove and event relay do nothing, and a second
    * onDestroy returns early.
    */
   private boolean destroyed = false;

   @Override
   public void addCallback(final OnEventListener callback)
   {
      if(destroyed) return;

      if(null == callback) return;
      // The list exists only between onCreate and onDestroy, and the contains check keeps one
      // listener from being added twice and getting each event twice.
      if(null == listeners) return;

      // 避免被清空后仍旧呼叫此處
      if(!listeners.contains(callback)) listeners.add(callback);
   }

   @Override
   public Bundle exec(final int command)
   {
      // Returns null before the first bind and after destroy, because there is no controller then.
      return null == controller ? null : controller.exec(command);
   }

   @Override
   public Bundle exec(final int command, final Bundle args)
   {
      return null == controller ? null : controller.exec(command, args);
   }

   @Override
   public boolean isAble(final int command)
   {
      return null != controller && controller.isAble(command);
   }

   @Override
   public boolean isAuth(final int command)
   {
      return null != controller && controller.isAuth(command);
   }

   @Override
   public IBinder onBind(final Intent intent)
   {
      LogUtil.d("BT-Service", "onBind");

      // A null intent or a missing extra gives Integer.MIN_VALUE, so only an explicit action of 23
      // passes the intent extras on as arguments to command 4.
      final int action = null == intent ? Integer.MIN_VALUE : intent.getIntExtra("action", Integer.MIN_VALUE);
      Bundle args = null;
      if(23 == action) args = intent.getExtras();

      // The old controller is recycled before it is replaced, so repeated binds keep a single live
      // controller; _l must already exist from onCreate.
      if(null != controller) controller.recycle();
      controller = new Controller(getApplicationContext());
      controller.setCallback(_l);
      controller.exec(4, args);
      return binder;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      LogUtil.d("BT-Service", "onCreate");
      binder = new LocalBinder();
      listeners = new CopyOnWriteArrayList<OnEventListener>();
      // Iterating the CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
      // callbacks during dispatch without a ConcurrentModificationException.
      _l = new OnEventListener()
      {
         @Override
         public void onEvent(final Object sender,
                             final int id,
                             final Bundle args,
                             final Object model)
         {
            if(destroyed) return;

            if(null == listeners) return;
            for(final OnEventListener listener : listeners)
            {
               if(null != listener) listener.onEvent(sender, id, args, model);
            }
         }
      };
   }

   @Override
   public void onDestroy()
   {
      LogUtil.d("BT-Service", "onDestroy");

      if(destroyed) return;
      destroyed = true;

      // 清除清單
      if(null != listeners) listeners.clear();

      // 釋放物件
      if(null != controller) controller.recycle();
      // Once these are null, exec returns null, isAble, isAuth and transmit return false, and
      // onBind would return a null binder.
      _l = null;
      binder = null;
      listeners = null;
      controller = null;

      super.onDestroy();
   }

   @Override
   public void onRebind(final Intent intent)
   {
      super.onRebind(intent);
      LogUtil.d("BT-Service", "onRebind");
   }

   @Override
   public boolean onUnbind(final Intent intent)
   {
      LogUtil.d("BT-Service", "onUnbind");
      return super.onUnbind(intent);
   }

   @Override
   public void removeCallback(final OnEventListener callback)
   {
      if(destroyed) return;

      if(null == callback) return;
      if(null == listeners) return;

      // 避免被清空後仍旧呼叫此處
      if(!listeners.isEmpty()) listeners.remove(callback);
   }

   @Override
   public boolean transmit(final int command)
   {
      return null != controller && controller.transmit(command);
   }

   @Override
   public boolean transmit(final int command, final Bundle args)
   {
      return null != controller && controller.transmit(command, args);
   }

   @Override
   public boolean transmit(final byte[] data)
   {
      return null != controller && controller.transmit(data);
   }

   @Override
   public boolean transmit(final byte[] data, final int target)
   {
      return null != controller && controller.transmit(data, target);
   }

   /**
    * Lets a client in the same process get this service object straight from the binder returned
    * by onBind.
    */
   public final class LocalBinder extends Binder
   {
      public IService getService()
      {
         return Service.this;
      }
   }
}

/*
 * Base for ITransport implementations that wrap a Transport. Raw byte transmits go to the
 * Transport, while exec, setCallback and startup are left as no-ops for subclasses to override.
 * recycle drops the Transport, after which the byte transmits return false. The static onReceive
 * adds vendor 2 to the arguments and passes them to the Transport's callback as event -36.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldero.hear.lib.bluetooth.ITransport;
import com.beldero.hear.lib.listener.OnEventListener;

abstract class BaseImpl implements ITransport
{
   Transport _model;
   
   BaseImpl(Transport context)
   {
      _model = context;
   }
   
   @Override
   public void recycle()
   {
      _model = null;
   }
   
   @Override
   public Bundle exec(int command)
   {
      // Subclasses only need to override the two-argument form.
      return exec(command, null);
   }
   
   @Override
   public Bundle exec(int command, Bundle args)
   {
      // 保留給子類別的方法
      return null;
   }
   
   @Override
   public void setCallback(int command, OnEventListener callback)
   {
      // 保留給子類別的方法
   }

   void startup()
   {
      // 保留給子類別的方法
   }

   @Override
   public boolean transmit(int command)
   {
      // Goes to transmit(int, Bundle), which this class leaves to its subclasses.
      return transmit(command, null);
   }
   
   @Override
   public boolean transmit(byte[] data)
   {
      return null != _model && _model.transmit(data);
   }
   
   @Override
   public boolean transmit(byte[] data, int target)
   {
      return null != _model && _model.transmit(data, target);
   }

   static void onReceive(Transport transport, Bundle args)
   {
      if(null == transport) return;
      
      OnEventListener callback = transport.getCallback();
      if(null == callback) return;
      
      // A null bundle is still sent to the callback, just without the vendor tag.
      if(null != args) args.putInt("btVendor", 2);
      callback.onEvent(transport, -36, args, null);
   }

   private static void logD(final String message)
   {
      // 有輸出訊息才紀錄
      if(!TextUtils.isEmpty(message)) Log.d("BaseImpl", message);
   }

   /**
    * Logs bit operations as a check: mask is 2+1=3, 3<<9 is 1536 and shifts back to 3, and 960>>6
    * is 15. It also logs MCHPUtils.getWord on {0,3} and on {2,1} in both byte orders.
    */
   private static void testEndianness()
   {
      int mask = (int) (Math.pow(2.0, 1.0) + Math.pow(2.0, 0.0));
      logD("mask=" + mask);
      byte[] data = new byte[] { 0, (byte) mask };
      logD("data[0]=" + data[0]);
      logD("data[1]=" + data[1]);
      int val = 3;
      val <<= 9;
      logD(val + ">>9=" + (val >> 9));
      val = 960;
      logD("val=" + val);
      logD("val>>=6=" + (val >> 6));
      logD("val=" + val);
      val = val >> 6;
      logD("val>>=6=" + val);
      int bigVal = MCHPUtils.getWord(data, 0, true);
      logD("bigVal=" + bigVal);
      int littleVal = MCHPUtils.getWord(data, 0, false);
      logD("littleVal=" + littleVal);
      logD("bigVal & 0x03=" + (bigVal & mask));
      logD("bigVal & mask=" + (bigVal & mask));
      logD("littleVal & 0x03=" + (littleVal & mask));
      logD("littleVal & mask=" + (littleVal & mask));

      data[0] = 2;
      data[1] = 1;
      int val2 = MCHPUtils.getWord(data, 0, true);
      val2 = val2 & 1;
      if(val2 == 1) logD("val==1");
      else logD("val!=1");
      logD("mask=" + 1);
      if(((1 << 0) & val2) == 1) logD("val==1");
      else logD("val!=1");
   }
}

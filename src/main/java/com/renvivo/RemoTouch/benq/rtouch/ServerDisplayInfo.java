/*
 * On a background thread, opens the activity's connection, then polls the native layer until it
 * reports display info or 15 tries pass. On success it copies the server's screen size and
 * soft-key positions into the RtouchActivity fields. It then posts DO_CREATE_TOUCH_LAYOUT to the
 * activity's main handler, so code handling that message sees the fields already set.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvivo.RemoTouch.benq.cast.NativeSetup;

public class ServerDisplayInfo extends Thread implements Runnable {
   /**
    * Static: constructing another instance replaces the activity and handler used by every
    * instance, and the context must be an RtouchActivity.
    */
   private static RtouchActivity mRtouch = null;
   public static Handler mHandler = null;

   public ServerDisplayInfo(Context context){
      mRtouch = (RtouchActivity)context;
      mHandler = mRtouch.mMainHandler;
   }

   public void run() {
         try {
            mRtouch.openConnection();
            boolean scan=false;
            int retryCnt = 0;
            // Each try takes about 300 ms; after 15 failed tries, about 4.5 seconds, it posts
            // ERROR_NO_INFO_ACK and returns without touching the activity's fields.
            while (!Thread.currentThread().isInterrupted()) {
               // Each try sends both requests again, then checks the flag after a further 200 ms.
               NativeSetup.RequestShootMe();
               Thread.sleep(100);
               NativeSetup.RequestDisplayInfo();
               Thread.sleep(200);
               scan = NativeSetup.GetDisplayInfoFlag();
               if (scan)
                  break;
               retryCnt++;
               if(retryCnt == 15 && scan == false) {
                  showMsg(Common.ERROR_NO_INFO_ACK, 0, null);
                  return;
               }
            }

            // Expects at least 10 values in this fixed order; DO_CREATE_TOUCH_LAYOUT is posted only
            // after all of them are copied.
            float[] infoArr = NativeSetup.GetDisplayInfo();
            mRtouch.mWidthSvr = infoArr[0];
            mRtouch.mHeightSvr = infoArr[1];
            mRtouch.mSoftKeyBackX = infoArr[2];
            mRtouch.mSoftKeyBackY = infoArr[3];
            mRtouch.mSoftKeyHomeX = infoArr[4];
            mRtouch.mSoftKeyHomeY = infoArr[5];
            mRtouch.mSoftKeyRecentX = infoArr[6];
            mRtouch.mSoftKeyRecentY = infoArr[7];
            mRtouch.mSoftKeyPosition = infoArr[8];
            mRtouch.mSoftKeyHeight = infoArr[9];

            showMsg(Common.DO_CREATE_TOUCH_LAYOUT, 0, null);
         } catch (Exception e) {
            // Any failure, including an interrupt during a sleep, is only logged and no message is
            // posted.
            Log.e("ServerDisplayInfo", "Get Server Display Info Error", e);
         }
      }

   private void showMsg(final int pMsgId, final int pFlag, final String pMsg)
   {
      Message mess = Message.obtain(mHandler);
      mess.what = pMsgId;
      mess.arg1=pFlag;
      // String.valueOf turns a null pMsg into the text "null", so obj is never null here.
      mess.obj=String.valueOf(pMsg);
      mess.sendToTarget();
   }
}

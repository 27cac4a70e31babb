/*
 * Turns two broadcast actions into messages on the Handler given by whoever registers this
 * receiver. A city-change action becomes an empty message with what 1102, and the local push
 * action becomes what 1010.
 */
package com.obnora.mqueue.mobile.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.LogUtil;
import com.obnora.mqueue.mobile.bean.Constants;

public class HomeReceiver extends BroadcastReceiver {
       private static final String TAG="HomeReceiver";
       private Handler mHandler;
       public HomeReceiver(Handler h){
               mHandler = h;
       }
       @Override
       public void onReceive(Context context, Intent intent) {
               LogUtil.log.d(TAG,"Get Broadcat");
               String action=intent.getAction();
               System.out.println("HomeReceiver:"+action);
               if(Constants.ACTION_STR_CHANGE_CITY.equals(action))
               {
            	   mHandler.sendEmptyMessage(1102);
               }
               if(action.equals(Constants.ACTION_AVOS_PUSH_LOCAL))
               {
            	   // The "data" extra carries the push alert text that MyCustomReceiver
            	   // re-broadcasts while the tab host is running; it travels as the message obj.
            	   Message msg = mHandler.obtainMessage(1010,intent.getStringExtra("data"));
            	   mHandler.sendMessage(msg);
               }
       }      
}

/*
 * Reads the newest row of the given SMS URI and posts its body to a Handler as a message with what
 * 100.
 */
package com.obnora.mqueue.mobile.receive;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class SmsContent {
	private Activity activity;
	private Uri uri;
	List<String> infos=new ArrayList<String>();
	private Handler mHandler;
	public SmsContent(Activity activity,Uri uri,Handler mHandler){
		this.activity=activity;
		this.uri=uri;
		this.mHandler=mHandler;
	}
	public void getSmsInfo(){
		String []projection=new String[]{"_id","address","person","body","date","type" };
		// Sorting by date descending makes the first row the most recent message, and only that
		// row is read.
		Cursor cusor=activity.managedQuery(uri, projection, null,null, "date desc");
		if(cusor!=null){
			int smsbodyColumn=cusor.getColumnIndex("body");
			if(cusor.moveToNext()){
				System.out.println(cusor.getString(smsbodyColumn));
				// infos belongs to this instance, so it grows by at most one entry per getSmsInfo
				// call.
				infos.add(cusor.getString(smsbodyColumn));
				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = cusor.getString(smsbodyColumn);
				mHandler.sendMessage(msg);
				cusor.close();
			}
		}
	}
}

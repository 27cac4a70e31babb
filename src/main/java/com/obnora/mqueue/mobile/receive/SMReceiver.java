/*
 * Watches a content URI and, on each change, queries the SMS inbox through a new SmsContent, which
 * posts the newest message body to the same Handler that onChange is delivered on.
 */
package com.obnora.mqueue.mobile.receive;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class SMReceiver extends ContentObserver{
	private Handler handler;
	private Activity activity;
	public SMReceiver(Handler handler,Activity ac) {
            super(handler);
            this.activity=ac;
            this.handler=handler;
	}
	    @Override
	    public void onChange(boolean selfChange) {
	    	Uri uri = Uri.parse("content://sms/inbox");
	        SmsContent smscontent=new SmsContent(this.activity,uri,handler);
	        smscontent.getSmsInfo();
	        super.onChange(selfChange);
	}
}

/*
 * Handles push broadcasts whose action is the alert or call constant, reading the "alert" text
 * from the JSON payload. When TabHostActivity.isrun is set, the text is re-sent as an in-package
 * local broadcast under the "data" extra. Otherwise ActivityNotification is started with the text
 * under "tips". showNotification separately builds a status-bar notification from a title string,
 * keeping the manager, intent and notification in instance fields that each call overwrites.
 */
package com.obnora.mqueue.mobile.receive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.avos.avoscloud.LogUtil;
import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.activity.ActivityNotification;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Constants;

import java.io.File;

import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {

	private static final String TAG = "MyCustomReceiver";
	private PendingIntent m_PendingIntent;
	private NotificationManager m_NotificationManager;
	Notification m_Notification;
	private Intent m_Intent;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log.d(TAG, "Get Broadcat");
		String action = intent.getAction();
		System.out.println("推送" + action);
		try {
			if (action.equals(Constants.ACTION_AVOS_PUSH_ALERT)||action.equals(Constants.ACTION_AVOS_PUSH_CALL)) {
				// The payload sits in the "com.avos.avoscloud.Data" extra; missing extras,
				// unparsable JSON or a missing "alert" key all throw and land in the catch below,
				// so the push is only logged.
				JSONObject json = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				if (TabHostActivity.isrun) {
					System.out.println(Constants.ACTION_AVOS_PUSH_LOCAL);
					// 应用正在运行时，把推送内容作为本地广播转发给应用
					Intent itt = new Intent(Constants.ACTION_AVOS_PUSH_LOCAL);
					// setPackage limits delivery of the forwarded broadcast to this app's own
					// receivers.
					itt.setPackage(context.getPackageName());
					itt.putExtra("data", json.getString("alert"));
					context.sendBroadcast(itt);
				} else
				{
					Intent intent2=new Intent(context,ActivityNotification.class);
					// A receiver's Context is not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("tips", json.getString("alert"));
					context.startActivity(intent2);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "JSONException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	void showNotification(String title) {
		System.out.println("showNotification(String title)");
		// The notification title is the text before the first space of title.
		String tt=title.substring(0, title.indexOf(" "));
		String content="";
		// Titles longer than 14 characters are cut into 14-character lines; for length 30, total
		// is 3 and the slices are 0–14, 14–28 and 28–30. Titles of 14 characters or fewer leave
		// content empty.
		if(title.length()>14)
		{
			int total=title.length()/14+1;
			for(int i=0;i<total;i++)
			{
				content+= title.subSequence(i*14, i<total-1?(i*14+14):(i*14+title.length()%14))+"\n";
			}
		}
		m_NotificationManager = (NotificationManager) MyApplication.App
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		m_Intent = new Intent(MyApplication.App, TabHostActivity.class);
		m_Intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		m_PendingIntent = PendingIntent.getActivity(MyApplication.App, 0,
				m_Intent, 0);
		m_Notification = new Notification();
		m_Notification.icon = R.drawable.logo51;
        Uri ringURI=Uri.fromFile(new File("/system/media/audio/ringtones/Alpha.mp3"));
		m_Notification.sound = ringURI;
		// FLAG_INSISTENT makes the sound repeat until the notification is opened or cancelled.
		m_Notification.flags = Notification.FLAG_INSISTENT;
		m_Notification.tickerText = "妙队提醒中心";
		m_Notification.contentIntent = m_PendingIntent;
		m_Notification.extras.putString(Notification.EXTRA_TITLE, tt);
		m_Notification.extras.putString(Notification.EXTRA_TEXT, content);
		// Because the id is fixed, a later call replaces a notification that is still shown
		// instead of adding a second one.
		m_NotificationManager.notify(11496, m_Notification);
	}
}

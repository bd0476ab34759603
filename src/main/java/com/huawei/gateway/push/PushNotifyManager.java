/*
 * Posts a single status-bar notification that opens PushMessageListActivity when tapped, and
 * removes it again. Every post and cancel uses the same id, so a new message replaces the one
 * already shown instead of adding a second one. canclePushNotify clears it by that id.
 */
package com.huawei.gateway.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.gateway.home.PushMessageListActivity;
import com.huawei.rumate.R;

public class PushNotifyManager {
	
	private NotificationManager mNotificationManager;
	
	private Context context;
	
	/**
	 * Fixed id shared by notify and cancel; it must stay the same in both for the cancel to reach
	 * the posted notification.
	 */
	private static final int PUSH_NOTIFICATION = 1;
	
	public PushNotifyManager(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	public void setPushNotify(String msg) {
		
		Intent intent = new Intent(context, PushMessageListActivity.class);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, 0);
		
		// These fields on a bare Notification are used only as inputs to the builder below, which
		// copies when, icon and defaults and then replaces this object.
		Notification notify = new Notification();
		notify.defaults |= Notification.DEFAULT_SOUND;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.contentIntent = pintent;
		notify.when = System.currentTimeMillis();
		notify.tickerText = msg;
		notify.icon = R.drawable.ic_launcher;
        // setLatestEventInfo left the SDK in API 23: the builder gives the same title, text and intent.
        notify = new Notification.Builder(context).setContentTitle(msg).setContentText(msg).setContentIntent(pintent)
                .setTicker(msg).setWhen(notify.when).setSmallIcon(notify.icon).setDefaults(notify.defaults)
                .setAutoCancel(true).build();
        
        mNotificationManager.notify(PUSH_NOTIFICATION, notify);
	}
	
	public void canclePushNotify() {
		mNotificationManager.cancel(PUSH_NOTIFICATION);
	}
}

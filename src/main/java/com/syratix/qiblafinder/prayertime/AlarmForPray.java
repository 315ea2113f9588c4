/*
 * Receives the broadcasts that AdapterPrayList.setAlarm schedules and posts a notification for the
 * prayer named in the "Type" extra. onReceive picks one of five string resources by that type and
 * hands it to showNotification. showNotification builds a notification with a custom sound that
 * opens SplashActivity when tapped.
 */
package com.syratix.qiblafinder.prayertime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AlarmForPray extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		Log.i("Bildirim:", "Girdim");
		// An unknown type posts nothing; these five values match the ones setAlarm writes.
		if (extras.getString("Type").equals("sabah")) {
			showNotification(context, context.getString(R.string.notifSabah));
		} else if (extras.getString("Type").equals("ogle")) {
			showNotification(context, context.getString(R.string.notifOgle));
		} else if (extras.getString("Type").equals("ikindi")) {
			showNotification(context, context.getString(R.string.notifIkindi));
		} else if (extras.getString("Type").equals("aksam")) {
			showNotification(context, context.getString(R.string.notifAksam));
		} else if (extras.getString("Type").equals("yatsi")) {
			showNotification(context, context.getString(R.string.notifYatsi));
		}
	}

	private void showNotification(Context context, String text) {
		Log.i("Bildirim:", "Girdim 2");
		// Points by resource id at the raw notificationsound resource in this app's package.
		Uri notifSound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.notificationsound);

		// create notification
		final Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(34);
		final PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		// setAutoCancel dismisses the notification once it is tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.mipmap.appicon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setSound(notifSound)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(pIntent).setAutoCancel(true);

		// fire notification
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed, each prayer's notification replaces any earlier one still
		// shown.
		notificationManager.notify(52000, mBuilder.build());
		Log.i("Bildirim:", "Girdim 3");
	}

}

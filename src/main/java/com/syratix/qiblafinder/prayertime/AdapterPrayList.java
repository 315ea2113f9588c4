/*
 * Binds a list of PojoPrayTime rows to recycled row views and turns a tap on a row's card or
 * notification icon into a toggle of that row's daily alarm. Each tap flips the item's flag, swaps
 * the icon and shows a toast. For positions 0 to 4 it also writes the alarm type and time into
 * GlobalValues, calls setAlarm or cancelAlarm, which read those static fields back, and stores the
 * new state through SharedPref. setAlarm registers a repeating broadcast to AlarmForPray, and
 * cancelAlarm removes it by rebuilding a PendingIntent with the same request code.
 * setCustomButtonListner must be called before any tap.
 */
package com.syratix.qiblafinder.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterPrayList extends ArrayAdapter<PojoPrayTime> {

	Context context;
	/**
	 * This is the same list handed to the superclass, so flags changed on its items here are the
	 * ones shown on the next bind.
	 */
	ArrayList<PojoPrayTime> pojoPrayTimes;
	int resource;

	/**
	 * Set through setCustomButtonListner; both click handlers call it with the clicked position
	 * before they toggle anything.
	 */
	CustomButtonListener customListner;

	public interface CustomButtonListener {
		public void onButtonClickListner(int position);
	}

	public void setCustomButtonListner(CustomButtonListener listener) {
		this.customListner = listener;
	}

	LayoutInflater layoutInflater;
	/**
	 * Persists the per-prayer on/off flags; it is written after each alarm is set or cancelled.
	 */
	SharedPref sharedPref;

	public AdapterPrayList(Context context, int resource,
			ArrayList<PojoPrayTime> obj) {
		super(context, resource, obj);
		this.context = context;
		this.resource = resource;
		this.pojoPrayTimes = obj;
		sharedPref = new SharedPref(context);
	}

	/**
	 * Holds the item of the row most recently bound; the click handlers read pojoPrayTimes by
	 * position instead, so they do not depend on this field.
	 */
	PojoPrayTime prayTime;

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the lookups; card is
	 * filled again on every bind.
	 */
	static class ViewHolder {
		TextView textName;
		TextView textTime;
		CardView card;
		ImageView imageNotification;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached with setTag; otherwise the holder comes back from getTag.
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, parent, false);

			holder = new ViewHolder();

			holder.textName = (TextView) convertView
					.findViewById(R.id.text_pray_name);
			holder.textTime = (TextView) convertView
					.findViewById(R.id.text_pray_time);
			holder.imageNotification = (ImageView) convertView
					.findViewById(R.id.notification_icon);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		prayTime = pojoPrayTimes.get(position);


		// The icon follows the item's flag on every bind, because a recycled row may still show
		// the icon of the item it held before.
		if (prayTime.getIsAlarmSet())
			holder.imageNotification
					.setImageResource(R.drawable.icon_notification_active);
		else
			holder.imageNotification
					.setImageResource(R.drawable.icon_notification_passive);

		holder.textTime.setText(prayTime.getTime());
		holder.textName.setText(prayTime.getName());

        // holder is assigned in both branches above, so it is not effectively final; this final
        // copy lets the anonymous listeners reach the row's icon.
        final ViewHolder capturedHolder = holder;
		holder.imageNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This throws if no listener was set. The toggle below reads the flag fresh from
				// the list, so two taps in a row set the alarm and then cancel it.
				customListner.onButtonClickListner(position);

				if (!pojoPrayTimes.get(position).getIsAlarmSet()) {
					pojoPrayTimes.get(position).setIsAlarmSet(true);
					capturedHolder.imageNotification
							.setImageResource(R.drawable.icon_notification_active);

					Toast.makeText(
							context,
							pojoPrayTimes.get(position).getName()
									+ " "
									+ context
											.getString(R.string.alarmStartToast),
							Toast.LENGTH_SHORT).show();

					// Row order maps to prayer type: 0 sabah, 1 ogle, 2 ikindi, 3 aksam, 4 yatsi.
					// GlobalValues must be filled before setAlarm runs, because it reads them. A
					// position above 4 only flips the flag and icon, with no alarm and no
					// SharedPref change.
					switch (position) {
					case 0:
						GlobalValues.startAlarmType = "sabah";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setSabah(true);
						break;
					case 1:
						GlobalValues.startAlarmType = "ogle";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setOgle(true);
						break;
					case 2:
						GlobalValues.startAlarmType = "ikindi";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setIkindi(true);
						break;
					case 3:
						GlobalValues.startAlarmType = "aksam";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setAksam(true);
						break;
					case 4:
						GlobalValues.startAlarmType = "yatsi";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setYatsi(true);
						break;
					}
				} else {
					pojoPrayTimes.get(position).setIsAlarmSet(false);
					capturedHolder.imageNotification
							.setImageResource(R.drawable.icon_notification_passive);

					Toast.makeText(
							context,
							pojoPrayTimes.get(position).getName()
									+ " "
									+ context
											.getString(R.string.alarmCancelToast),
							Toast.LENGTH_SHORT).show();

					// Only cancelAlarmType is set here, since cancelAlarm matches the alarm by
					// request code alone and not by time.
					switch (position) {
					case 0:
						GlobalValues.cancelAlarmType = "sabah";
						cancelAlarm();
						sharedPref.setSabah(false);
						break;
					case 1:
						GlobalValues.cancelAlarmType = "ogle";
						cancelAlarm();
						sharedPref.setOgle(false);
						break;
					case 2:
						GlobalValues.cancelAlarmType = "ikindi";
						cancelAlarm();
						sharedPref.setIkindi(false);
						break;
					case 3:
						GlobalValues.cancelAlarmType = "aksam";
						cancelAlarm();
						sharedPref.setAksam(false);
						break;
					case 4:
						GlobalValues.cancelAlarmType = "yatsi";
						cancelAlarm();
						sharedPref.setYatsi(false);
						break;
					}
				}

			}
		});

		// Looked up on every bind, because the branch that creates the holder does not fill card.
		holder.card = (CardView) convertView
				.findViewById(R.id.card_item__pray_time);

		// This runs the same toggle as the icon listener, so a tap anywhere on the card has the
		// same effect.
		holder.card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				customListner.onButtonClickListner(position);

				if (!pojoPrayTimes.get(position).getIsAlarmSet()) {
					pojoPrayTimes.get(position).setIsAlarmSet(true);
                    capturedHolder.imageNotification
							.setImageResource(R.drawable.icon_notification_active);

					Toast.makeText(
							context,
							pojoPrayTimes.get(position).getName()
									+ " "
									+ context
											.getString(R.string.alarmStartToast),
							Toast.LENGTH_SHORT).show();

					switch (position) {
					case 0:
						GlobalValues.startAlarmType = "sabah";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setSabah(true);
						break;
					case 1:
						GlobalValues.startAlarmType = "ogle";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setOgle(true);
						break;
					case 2:
						GlobalValues.startAlarmType = "ikindi";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setIkindi(true);
						break;
					case 3:
						GlobalValues.startAlarmType = "aksam";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setAksam(true);
						break;
					case 4:
						GlobalValues.startAlarmType = "yatsi";
						GlobalValues.time = pojoPrayTimes.get(position)
								.getTime();
						setAlarm();
						sharedPref.setYatsi(true);
						break;
					}
				} else {
					pojoPrayTimes.get(position).setIsAlarmSet(false);
                    capturedHolder.imageNotification
							.setImageResource(R.drawable.icon_notification_passive);

					Toast.makeText(
							context,
							pojoPrayTimes.get(position).getName()
									+ " "
									+ context
											.getString(R.string.alarmCancelToast),
							Toast.LENGTH_SHORT).show();

					switch (position) {
					case 0:
						GlobalValues.cancelAlarmType = "sabah";
						cancelAlarm();
						sharedPref.setSabah(false);
						break;
					case 1:
						GlobalValues.cancelAlarmType = "ogle";
						cancelAlarm();
						sharedPref.setOgle(false);
						break;
					case 2:
						GlobalValues.cancelAlarmType = "ikindi";
						cancelAlarm();
						sharedPref.setIkindi(false);
						break;
					case 3:
						GlobalValues.cancelAlarmType = "aksam";
						cancelAlarm();
						sharedPref.setAksam(false);
						break;
					case 4:
						GlobalValues.cancelAlarmType = "yatsi";
						cancelAlarm();
						sharedPref.setYatsi(false);
						break;
					}
				}

			}
		});

		return convertView;
	}

	/**
	 * Turns GlobalValues.time and startAlarmType into a daily alarm; a null in either one returns
	 * without scheduling anything.
	 */
	private void setAlarm() {

		if (GlobalValues.time == null || GlobalValues.startAlarmType == null)
			return;
		// time is expected as "HH:mm", so "05:12" gives hour 5 and minute 12. A string without ':'
		// throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String timeParts[] = GlobalValues.time.split(":");

		int hour = Integer.parseInt(timeParts[0]);
		int minute = Integer.parseInt(timeParts[1]);

		// Only hour and minute are changed below, so firingCal keeps today's date and the seconds
		// and milliseconds of the moment it was created.
		Calendar firingCal = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();

		currentCal.setTimeInMillis(System.currentTimeMillis());
		firingCal.set(Calendar.HOUR_OF_DAY, hour); // At the hour you wanna fire
		firingCal.set(Calendar.MINUTE, minute); // Particular minute

		// Moves a time that has already passed today to tomorrow. At 14:30, "05:12" becomes
		// tomorrow at 05:12, while "18:00" stays today. A time equal to the current minute moves
		// to tomorrow unless both calendars hold the same millisecond.
		if (firingCal.compareTo(currentCal) < 0) {
			firingCal.add(Calendar.DATE, 1);
		}

		long intendedTime = firingCal.getTimeInMillis();

		// An unmatched type schedules nothing. The branches differ only in request code, 0 to 4,
		// which must stay equal to the codes used in cancelAlarm.
		if (GlobalValues.startAlarmType.equals("sabah")) {
			Intent intent;
			intent = new Intent(context, AlarmForPray.class);
			intent.putExtra("Type", GlobalValues.startAlarmType);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Repeats every day. The request code matches the row
			// position, so each prayer gets its own PendingIntent, and FLAG_UPDATE_CURRENT
			// replaces the extras of an existing one.
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					DateUtils.DAY_IN_MILLIS,
					PendingIntent.getBroadcast(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

		} else if (GlobalValues.startAlarmType.equals("ogle")) {
			Intent intent;
			intent = new Intent(context, AlarmForPray.class);
			intent.putExtra("Type", GlobalValues.startAlarmType);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					DateUtils.DAY_IN_MILLIS,
					PendingIntent.getBroadcast(context, 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

		} else if (GlobalValues.startAlarmType.equals("ikindi")) {
			Intent intent;
			intent = new Intent(context, AlarmForPray.class);
			intent.putExtra("Type", GlobalValues.startAlarmType);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					DateUtils.DAY_IN_MILLIS,
					PendingIntent.getBroadcast(context, 2, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

		} else if (GlobalValues.startAlarmType.equals("aksam")) {
			Intent intent;
			intent = new Intent(context, AlarmForPray.class);
			intent.putExtra("Type", GlobalValues.startAlarmType);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					DateUtils.DAY_IN_MILLIS,
					PendingIntent.getBroadcast(context, 3, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

		} else if (GlobalValues.startAlarmType.equals("yatsi")) {
			Intent intent;
			intent = new Intent(context, AlarmForPray.class);
			intent.putExtra("Type", GlobalValues.startAlarmType);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					DateUtils.DAY_IN_MILLIS,
					PendingIntent.getBroadcast(context, 4, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

		}

	}

	/**
	 * Reads GlobalValues.cancelAlarmType, which is set just before the call; null or an unmatched
	 * value cancels nothing.
	 */
	private void cancelAlarm() {
		if (GlobalValues.cancelAlarmType == null) {
			return;
		}

		if (GlobalValues.cancelAlarmType.equals("sabah")) {
			// Built with no extras and flags 0. PendingIntent matching ignores extras, so this
			// matches the one setAlarm registered under code 0, and am.cancel removes that alarm.
			Intent intent = new Intent(context, AlarmForPray.class);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, 0);
			am.cancel(pendingIntent);

		} else if (GlobalValues.cancelAlarmType.equals("ogle")) {
			Intent intent = new Intent(context, AlarmForPray.class);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					1, intent, 0);
			am.cancel(pendingIntent);

		} else if (GlobalValues.cancelAlarmType.equals("ikindi")) {
			Intent intent = new Intent(context, AlarmForPray.class);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					2, intent, 0);
			am.cancel(pendingIntent);

		} else if (GlobalValues.cancelAlarmType.equals("aksam")) {
			Intent intent = new Intent(context, AlarmForPray.class);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					3, intent, 0);
			am.cancel(pendingIntent);

		} else if (GlobalValues.cancelAlarmType.equals("yatsi")) {
			Intent intent = new Intent(context, AlarmForPray.class);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					4, intent, 0);
			am.cancel(pendingIntent);

		}

	}

}

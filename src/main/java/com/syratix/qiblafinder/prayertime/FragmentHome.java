/*
 * Drives both home tabs from one class, choosing what to show by the layout resource id stored in
 * its arguments. For the prayer-time layout it lists the prayer times held in GlobalValues, finds
 * the next one still ahead today and runs a countdown to it; when a countdown ends, it starts one
 * for the following prayer. For the qibla layout it shows the location and qibla angle. While
 * resumed, it reads the accelerometer and magnetometer and turns the compass and needle against
 * the device heading. Data flows through GlobalValues and the static countdown field.
 */
package com.syratix.qiblafinder.prayertime;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentHome extends Fragment implements AdapterPrayList.CustomButtonListener, SensorEventListener {

    TextView chronometer;
    ListView listView;
    AdapterPrayList adapterPrayList;
    TextView title, textLocation1, textLocation2, textQiblaDirection;
    private static final String BUNDLE_RES_ID = "BUNDLE_RES_ID";
    /**
     * Alias of this, used to get the context for the adapter and the activity for the sensor
     * service.
     */
    Fragment fragment = this;
    /**
     * Static, so one countdown is shared by every instance; onDestroyView cancels it. Null means
     * no countdown is running, which is what gates starting a new one.
     */
    static private CountDownTimer countDownTimer;

    private ImageView compass;
    private ImageView needle;
    RelativeLayout compassLayout;

    /**
     * The resource id goes into the arguments because fragment arguments survive recreation, and
     * every lifecycle method reads it back to pick the tab's behaviour.
     */
    public static FragmentHome newInstance(int resourceID) {
        FragmentHome frag = new FragmentHome();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_RES_ID, resourceID);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The same id inflates the view and selects the branch below; any other layout id returns
        // the inflated view with nothing wired to it.
        View view = inflater.inflate(getArguments().getInt(BUNDLE_RES_ID), container, false);
        if (getArguments().getInt(BUNDLE_RES_ID) == R.layout.fragment_ezan) {

            chronometer = (TextView) view.findViewById(R.id.chronometerTimer);
            listView = (ListView) view.findViewById(R.id.list_pray_time);
            title = (TextView) view.findViewById(R.id.textTitle);

            textLocation1 = (TextView) view.findViewById(R.id.textLocation1);
            textLocation1.setText(GlobalValues.location.toUpperCase());

            // With an empty list no adapter is set, so the ListView stays blank.
            if (GlobalValues.pojoPrayTime.size() > 0) {
                adapterPrayList = new AdapterPrayList(fragment.getContext(), R.layout.item_list_pray_time, GlobalValues.pojoPrayTime);
                adapterPrayList.setCustomButtonListner(this);
                listView.setAdapter(adapterPrayList);
            }

            // The countdown stops with the view that shows it, so each new view finds the next
            // prayer from the current time. findPrayTimerPosition returns 10 when no prayer is
            // left today, so this skips the countdown then.
            ArrayList<String> timeList = new ArrayList<String>();
            for (PojoPrayTime prayTime : GlobalValues.pojoPrayTime) {
                timeList.add(prayTime.getTime());
            }
            // Stored globally because showRemainingTitle and a later onFinish read this index; the
            // call also sets GlobalValues.countDowntime as a side effect.
            GlobalValues.timerPrayPosition = findPrayTimerPosition(timeList);
            if (countDownTimer == null && GlobalValues.timerPrayPosition < 6) {
                showRemainingTitle();
                if (GlobalValues.countDowntime != 0) {
                    startTimer(GlobalValues.countDowntime);
                }
            }


            GlobalValues.mTracker.setScreenName("Fragment Ezan");
            GlobalValues.mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        } else if (getArguments().getInt(BUNDLE_RES_ID) == R.layout.fragment_kible) {

            // The sensors are looked up here, so onResume and onPause rely on this having run
            // first, as the fragment lifecycle ensures.
            mSensorManager = (SensorManager) fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            compass = (ImageView) view.findViewById(R.id.compass);
            needle = (ImageView) view.findViewById(R.id.needle);
            // The needle's rotation property holds the qibla angle, truncated to int (150.7
            // becomes 150). The sensor animations apply on top of it, so the needle stays offset
            // from the compass by that angle.
            needle.setRotation((int) GlobalValues.qibla_direction);
            compassLayout = (RelativeLayout) view.findViewById(R.id.compassLayout);

            textLocation2 = (TextView) view.findViewById(R.id.textLocation2);
            textLocation2.setText(GlobalValues.location.toUpperCase());

            textQiblaDirection = (TextView) view.findViewById(R.id.textQiblaDirection);
            // Shows the full double value, unlike the truncated needle angle.
            textQiblaDirection.setText(String.valueOf(GlobalValues.qibla_direction) + " \u00b0");

            GlobalValues.mTracker.setScreenName("Fragment K\u0131ble");
            GlobalValues.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both sensors so no readings arrive while the fragment is paused.
        if (getArguments().getInt(BUNDLE_RES_ID) == R.layout.fragment_kible) {
            mSensorManager.unregisterListener(this, mAccelerometer);
            mSensorManager.unregisterListener(this, mMagnetometer);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments().getInt(BUNDLE_RES_ID) == R.layout.fragment_kible) {
            // Registration is repeated on every resume because onPause removed it.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view's texts, so it ends with them.
        if (getArguments().getInt(BUNDLE_RES_ID) == R.layout.fragment_ezan && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clicks reported by the adapter are ignored.
     */
    @Override
    public void onButtonClickListner(int position) {
    }

    /**
     * The Turkish string is a suffix glued straight onto the prayer name; other languages put the
     * label first with a space. The text comes through the view, since a running countdown can
     * outlive the fragment's attachment.
     */
    private void showRemainingTitle() {
        if (Locale.getDefault().getLanguage().equals("tr")) {
            title.setText(GlobalValues.pojoPrayTime.get(GlobalValues.timerPrayPosition).getName() + title.getContext().getString(R.string.remainingTime));
        } else {
            title.setText(title.getContext().getString(R.string.remainingTime) + " " + GlobalValues.pojoPrayTime.get(GlobalValues.timerPrayPosition).getName());
        }
    }

    private void startTimer(long millisInFuture) {
        // Ticks once a second, each tick rewriting the chronometer text.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {

                // Hours are shown whole and minutes and seconds as remainders. Example: 3,725,000
                // ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as 01:02:05.
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                chronometer.setText(hms);

            }

            public void onFinish() {

                // Cleared first so the gate below passes and the next countdown can start.
                countDownTimer = null;

                ArrayList<String> newTimeList = new ArrayList<String>();
                // Only entries 0 to 4 are searched here, so the list must hold at least five
                // items.
                newTimeList.add(GlobalValues.pojoPrayTime.get(0).getTime());
                newTimeList.add(GlobalValues.pojoPrayTime.get(1).getTime());
                newTimeList.add(GlobalValues.pojoPrayTime.get(2).getTime());
                newTimeList.add(GlobalValues.pojoPrayTime.get(3).getTime());
                newTimeList.add(GlobalValues.pojoPrayTime.get(4).getTime());

                GlobalValues.timerPrayPosition = findPrayTimerPosition(newTimeList);

                if (countDownTimer == null && GlobalValues.timerPrayPosition < 6) {
                    showRemainingTitle();
                    if (GlobalValues.countDowntime != 0) {
                        startTimer(GlobalValues.countDowntime);
                    }
                }
            }
        }.start();
    }

    // Returns the index of the next prayer time today and stores the time left to it; 10 if none is left.
    private int findPrayTimerPosition(ArrayList<String> prayTimes) {

        // Hour and minute are replaced and seconds cleared, so each prayer time keeps today's
        // date and the countdown ends as the prayer's minute begins. Example: now 12:30:40,
        // "13:15" becomes 13:15:00, a countdown of 2,660,000 ms.
        Calendar calendar = Calendar.getInstance();
        Date dateNow = calendar.getTime();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        try {
            // The first entry later than now wins, so the list must run in time order for this to
            // be the next prayer.
            for (int i = 0; i < prayTimes.size(); i++) {

                // Each time is expected as "hour:minute" in 24-hour form; a missing part or
                // non-number throws and is caught below.
                String[] standartTime = prayTimes.get(i).split(":");
                int hour = Integer.parseInt(standartTime[0]);
                int minute = Integer.parseInt(standartTime[1]);

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                Date datePray = calendar.getTime();
                // The comparison is strict, so a prayer time equal to now counts as already
                // passed.
                if (datePray.getTime() > dateNow.getTime()) {

                    GlobalValues.countDowntime = datePray.getTime() - dateNow.getTime();
                    return i;
                }
            }

        } catch (Exception e) {

            // An exception ends the scan and the method returns 10, leaving countDowntime at its
            // previous value.
            e.printStackTrace();

        }

        return 10;

    }

    /**
     * Sensor state used only by the qibla layout.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    /**
     * Latest readings from each sensor. The flags record that each has arrived at least once,
     * since a heading needs both.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    /**
     * Nine elements for the 3×3 rotation matrix. Orientation holds azimuth, pitch and roll in
     * radians.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    private float mCurrentDegree = 0f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, this.mLastAccelerometer, 0, event.values.length);
            this.mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, this.mLastMagnetometer, 0, event.values.length);
            this.mLastMagnetometerSet = true;
        }
        if (this.mLastAccelerometerSet && this.mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(this.mR, null, this.mLastAccelerometer, this.mLastMagnetometer);
            SensorManager.getOrientation(this.mR, this.mOrientation);
            float azimuthInRadians = this.mOrientation[0];
            // getOrientation gives the azimuth in −π..π, so the degrees fall in −180..180 and %
            // 360 leaves them unchanged. Example: facing east gives 90, and the images turn to
            // −90.
            float azimuthInDegress = (float) Math.toDegrees(azimuthInRadians) % 360;

            // Animates from the previous target to the new one, pivoting on the centre of the
            // parent. The same animation turns both images together.
            RotateAnimation ra = new RotateAnimation(
                    mCurrentDegree,
                    -azimuthInDegress,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT,
                    0.5f);
            ra.setDuration(100);
            // Keeps the end angle after the 100 ms run instead of snapping back.
            ra.setFillAfter(true);
            this.needle.startAnimation(ra);
            this.compass.startAnimation(ra);
            // The next animation starts from this angle, so the rotation stays continuous between
            // readings.
            mCurrentDegree = -azimuthInDegress;

        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}

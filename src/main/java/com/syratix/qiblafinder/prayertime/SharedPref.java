/*
 * Wraps one private preferences file. It stores a prayer-time string, a date string and five
 * boolean flags, one per key below. Every setter writes through a single shared editor and commits
 * at once; getters return null for the strings and false for the flags when nothing is stored.
 */
package com.syratix.qiblafinder.prayertime;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    static String PREF_NAME = "shared";

    /**
     * The editor is created once in the constructor and reused by every setter.
     */
    SharedPreferences shared;
    Context context;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PRAY_TIME = "prayTime";
    private static final String DATE = "date";
    private static final String SABAH = "sabah";
    private static final String OGLE = "ogle";
    private static final String IKINDI = "ikindi";
    private static final String AKSAM = "aksam";
    private static final String YATSI = "yatsi";

    public SharedPref(Context context) {

        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        shared = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = shared.edit();
        editor.apply();

    }

    public void setPrayTime(String time) {

        editor.putString(PRAY_TIME, time);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();

    }

    public void setDate(String date) {

        editor.putString(DATE, date);
        editor.commit();

    }

    public String getDate() {
        // Returns null until setDate has stored a value.
        return shared.getString(DATE, null);
    }

    public String getPrayTime() {
        return shared.getString(PRAY_TIME, null);
    }

    public void setSabah(boolean sabahStatus) {
        editor.putBoolean(SABAH, sabahStatus);
        editor.commit();
    }

    public void setOgle(boolean oglesStatus) {
        editor.putBoolean(OGLE, oglesStatus);
        editor.commit();
    }

    public void setIkindi(boolean ikindiStatus) {
        editor.putBoolean(IKINDI, ikindiStatus);
        editor.commit();
    }

    public void setAksam(boolean aksamStatus) {
        editor.putBoolean(AKSAM, aksamStatus);
        editor.commit();
    }

    public void setYatsi(boolean yatsiStatus) {
        editor.putBoolean(YATSI, yatsiStatus);
        editor.commit();
    }

    public boolean getSabah() {
        // A key never set reads as false.
        return shared.getBoolean(SABAH, false);
    }

    public boolean getIkindi() {
        return shared.getBoolean(IKINDI, false);
    }

    public boolean getOgle() {
        return shared.getBoolean(OGLE, false);
    }

    public boolean getAksam() {
        return shared.getBoolean(AKSAM, false);
    }

    public boolean getYatsi() {
        return shared.getBoolean(YATSI, false);
    }

}

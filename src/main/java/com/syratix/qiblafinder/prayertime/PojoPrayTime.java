/*
 * Holds one prayer's display data; the name and time are fixed at construction, and only the alarm
 * flag changes afterwards.
 */
package com.syratix.qiblafinder.prayertime;

/**
 * One row of the prayer-times list: the prayer's name, its "HH:mm" time and whether its daily
 * alarm is set.
 */
public class PojoPrayTime {

    private String name;
    private String time;
    private boolean isAlarmSet;

    public PojoPrayTime(String name, String time, boolean isAlarmSet) {
        this.name = name;
        this.time = time;
        this.isAlarmSet = isAlarmSet;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public boolean getIsAlarmSet() {
        return isAlarmSet;
    }

    /**
     * Updates only this object's flag; it neither stores the choice nor touches any alarm.
     */
    public void setIsAlarmSet(boolean isAlarmSet) {
        this.isAlarmSet = isAlarmSet;
    }
}

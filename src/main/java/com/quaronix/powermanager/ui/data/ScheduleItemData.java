package com.quaronix.powermanager.ui.data;

import java.util.Locale;

/**
 * One stored schedule: switch to mode typestart at the start time and to typestop at the stop
 * time. key is its number in "schedule_pref".
 */
public class ScheduleItemData {
    public int startHour;
    public int startMinute;
    public int stopHour;
    public int stopMinute;
    public boolean[] repeatDay;
    public String typestart;
    public String typestop;
    public String key;

    /** For example "07:00 - 22:30". */
    public String timeToString() {
        return String.format(Locale.US, "%02d:%02d - %02d:%02d", startHour, startMinute, stopHour, stopMinute);
    }

    /** The names of the checked days, comma separated; dayNames is in repeatDay's order. */
    public String repeatToString(String[] dayNames) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < repeatDay.length; i++) {
            if (repeatDay[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(dayNames[i]);
            }
        }
        return sb.toString();
    }
}

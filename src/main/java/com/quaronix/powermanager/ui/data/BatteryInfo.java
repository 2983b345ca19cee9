/*
 * A plain mutable holder for one battery reading that can be sent as a Parcel. writeToParcel and
 * the Parcel constructor handle the fields in the same order, and the platform rebuilds an
 * instance through CREATOR.
 */
package com.quaronix.powermanager.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battery snapshot, sent by the battery broadcast under "battery_info_key". Temperature is in
 * tenths of a degree Celsius, voltage in mV.
 */
public class BatteryInfo implements Parcelable {
    public int level;
    public int scale;
    public int status;
    public int health;
    public int plugged;
    public int temperature;
    public int voltage;
    public String technology;
    public int hourleft;
    public int minleft;

    public BatteryInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a new field must be added at the same
     * position in both.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        status = in.readInt();
        health = in.readInt();
        plugged = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        // readString gives back null when a null technology was written.
        technology = in.readString();
        hourleft = in.readInt();
        minleft = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(status);
        dest.writeInt(health);
        dest.writeInt(plugged);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeString(technology);
        dest.writeInt(hourleft);
        dest.writeInt(minleft);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}

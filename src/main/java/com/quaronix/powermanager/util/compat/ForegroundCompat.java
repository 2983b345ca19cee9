package com.quaronix.powermanager.util.compat;

import android.os.Build;

public class ForegroundCompat {
    /**
     * From Android O on, a started service is stopped soon after its app leaves the foreground
     * unless it runs as a foreground service.
     */
    public static boolean isRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

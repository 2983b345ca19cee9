package com.quaronix.powermanager.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Base of the quick setting controllers. Each controller is a per-process singleton that keeps
 * the application context and tells its listeners about every change of its setting, on the
 * main looper after the caller's code has run, as the system reports its changes.
 */
public abstract class ToggleController {

    public interface ToggleListener {
        /**
         * state is the drawable id that shows the new state. isBroadcast is false for a change
         * made by a tap on the home screen and true for a mode or a change the system reported.
         */
        void onStateChanged(ToggleController controller, boolean isOn, int state, boolean isBroadcast);
    }

    protected Context context;
    private ArrayList<ToggleListener> listeners = new ArrayList<ToggleListener>();
    private Handler handler = new Handler(Looper.getMainLooper());

    protected ToggleController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new listener is told the current state, as a change the system reported. */
    public void addListener(ToggleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            notifyCurrentState();
        }
    }

    public void removeListener(ToggleListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners(final boolean isOn, final int state, final boolean isBroadcast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A copy, so a listener may remove itself while being told.
                for (ToggleListener listener : new ArrayList<ToggleListener>(listeners)) {
                    listener.onStateChanged(ToggleController.this, isOn, state, isBroadcast);
                }
            }
        });
    }

    /** Tells the listeners the setting's current state, as a change the system reported. */
    protected abstract void notifyCurrentState();

    /** Opens the system screen of this setting (the long press on the home screen). */
    public abstract void openSettings();

    protected void startSettings(String action) {
        Intent it = new Intent(action);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Registers, on the application context, a receiver for the system broadcast that reports
     * a change of this setting, so a change made elsewhere reaches the listeners too.
     */
    protected void listenTo(String action) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                onSystemChange(intent);
            }
        }, new IntentFilter(action));
    }

    /** Called with each broadcast registered through listenTo. */
    protected void onSystemChange(Intent intent) {
    }

    /** Index of the first step that is at least value; the last step for larger values. */
    static int stepIndex(int[] steps, int value) {
        for (int i = 0; i < steps.length; i++) {
            if (value <= steps[i]) {
                return i;
            }
        }
        return steps.length - 1;
    }

    /** Index of the first step larger than value, wrapping to the first step. */
    static int nextIndex(int[] steps, int value) {
        for (int i = 0; i < steps.length; i++) {
            if (value < steps[i]) {
                return i;
            }
        }
        return 0;
    }
}

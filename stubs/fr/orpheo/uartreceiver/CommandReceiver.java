/*
 * STAND-IN for the UART receiver library (fr.orpheo.uartreceiver), which reads commands from a
 * serial device; the device and the library can't be had here. A run delivers a force-route
 * command the way the device would: a broadcast of ACTION_FORCE_ROUTE with the int extras
 * EXTRA_TYPE and EXTRA_ID, which start(context) registers for and hands to the callback. The
 * bindService flag is kept for the real library's service and not used here.
 */
package fr.orpheo.uartreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class CommandReceiver {
    public static final String ACTION_FORCE_ROUTE = "fr.orpheo.uartreceiver.FORCE_ROUTE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";

    /** The commands' callbacks; each does nothing until overridden. */
    public static class DefaultCommandCallback {
        public void onForceRoute(int type, int id) {
        }
    }

    private final DefaultCommandCallback callback;

    public CommandReceiver(DefaultCommandCallback callback, boolean bindService) {
        this.callback = callback;
    }

    public void start(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                callback.onForceRoute(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_ID, -1));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_FORCE_ROUTE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}

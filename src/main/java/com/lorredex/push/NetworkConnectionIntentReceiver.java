/*
 * Broadcast receiver that registers itself for connectivity changes when constructed and passes
 * each broadcast to the given listener. It holds a partial wake lock during the call, which keeps
 * the CPU running until onChange returns.
 */
package com.lorredex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

public class NetworkConnectionIntentReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;
    private Context context;

    public NetworkConnectionIntentReceiver(Context context, ConnectivityListener listener) {
        this.listener = listener;
        this.context = context;
        // Registered on the constructor's Context, which unregister reuses, so each instance needs
        // exactly one unregister call.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BROKER");
        wl.acquire();

        listener.onChange(context, intent);

        wl.release();
    }

    public void unregister(){
        context.unregisterReceiver(this);
    }

}

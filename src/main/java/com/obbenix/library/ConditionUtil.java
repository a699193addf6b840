/*
 * Answers whether and how the device is connected by asking NetworkChecker afresh on each call. It
 * also offers one Observable for the whole process, fed by a connectivity broadcast receiver. The
 * receiver is registered on the application context only when getObservable is first called, so
 * observers hear nothing before that call. Each broadcast reads the active NetworkInfo and passes
 * it to every observer; it is null when nothing is connected.
 */
package com.obbenix.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.obbenix.www.update.NetworkChecker;

import java.util.Observable;

/**
 * Network state, and an Observable that tells its observers the NetworkInfo of each change.
 */
public class ConditionUtil {

    private static NetworkObservable observable;

    public static boolean isNetworkAvailable(Context context) {
        return new NetworkChecker(context).isConnected();
    }

    /**
     * 1 for Wi-Fi, 2 for another network, 0 for none.
     */
    public static int getNetworkType(Context context) {
        return new NetworkChecker(context).getConnectionType();
    }

    public static boolean canRequest(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Synchronized so that two first calls cannot create two observables and register two
     * receivers.
     */
    public static synchronized Observable getObservable() {
        if (observable == null) {
            observable = new NetworkObservable();
            AppPaths.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    observable.notifyChange(info);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return observable;
    }

    private static class NetworkObservable extends Observable {
        void notifyChange(NetworkInfo info) {
            // Observable notifies only after setChanged and clears the flag once it has notified,
            // so each broadcast needs its own call.
            setChanged();
            notifyObservers(info);
        }
    }
}

/*
 * Reports whether the device currently has a usable network connection.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * @return true when a network is connected
     */
    public static boolean networkCanUse(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected, and no active network at all
        // gives false.
        return info != null && info.isConnected();
    }
}

/*
 * Reports whether the device has at least one network in the CONNECTED state. On Lollipop and
 * later it walks ConnectivityManager.getAllNetworks(). On older releases it uses getAllNetworkInfo
 * instead.
 */
package com.melnovex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Every network is checked; one connected network is enough and the flag is never reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network net : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(net);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    connected = true;
                }
            }
        } else {
            // Missing service or network list means no connection is reported.
            if (cm == null) {
                return false;
            }
            NetworkInfo[] infoArray = cm.getAllNetworkInfo();
            if (infoArray == null) {
                return false;
            }
            for (NetworkInfo networkInfo : infoArray) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
        }
        return connected;
    }
}

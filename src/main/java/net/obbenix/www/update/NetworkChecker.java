/*
 * Takes a one-time snapshot of the active network when constructed and classifies it as none,
 * Wi-Fi or other. Later queries reuse that snapshot, so a new instance is needed to see a changed
 * connection.
 */
package net.obbenix.www.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    public NetworkChecker(Context context){
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    public boolean isConnected(){
        return networkInfo != null && networkInfo.isConnected();
    }

    public int getConnectionType(){
        if (!isConnected()){
            return TYPE_NONE;
        }else {
            // Any connected non-Wi-Fi network, such as mobile data, maps to TYPE_OTHER.
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI: TYPE_OTHER;
        }
    }

    //define network type
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_OTHER = 2;
}

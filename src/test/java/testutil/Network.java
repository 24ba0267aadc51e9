/*
 * Sets connectivity through Robolectric's ConnectivityManager shadow, for whichever context's
 * system service is passed in.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Puts the device on a connected Wi-Fi network, or takes it off every network. */
public final class Network {
    private Network() {
    }

    public static void online(Context context) {
        set(context, true);
    }

    public static void offline(Context context) {
        set(context, false);
    }

    /**
     * Both types are set on every call, so offline fully undoes online; mobile is always
     * disconnected, and the active network is null when offline.
     */
    private static void set(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so the name is written by reflection, where getTypeName
        // reads it, for example WIFI.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}

/*
 * Shows a long toast whenever the system reports a change in location providers. The toast says
 * whether location is on, which counts as true when either the GPS or the network provider is
 * enabled.
 */
package com.elbelor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

public class LocationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and the receiver only sees this action if it is registered
        // for it.
        if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
            // 检查定位服务是否打开
            boolean isGPSEnabled = (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER));
            boolean isNetworkEnabled = (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            if (isGPSEnabled || isNetworkEnabled) {
                // 定位服务已经打开
                Toast.makeText(context, "Location is enabled", Toast.LENGTH_LONG).show();
            } else {
                // 定位服务已关闭
                Toast.makeText(context, "Location is disabled", Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Device-admin broadcast receiver that adds no behaviour of its own and passes every broadcast to
 * DeviceAdminReceiver's default handling.
 */
package net.obbenix.www.lock;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}

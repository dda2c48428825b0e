/*
 * Click listener that, on API 23 or later, asks PermissionHelper to request the screen's
 * permissions using the helper's request code. It calls checkAndFinish only when
 * requestPermissions returns true.
 */
package rhen.taxiandroid.ngui;

import android.os.Build;
import android.view.View;

import rhen.taxiandroid.system.PermissionHelper;

final class RuntimePermissionRequestListener implements View.OnClickListener {
    final frmRuntimePermissionInfo info;

    RuntimePermissionRequestListener(frmRuntimePermissionInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        // Runtime permission requests start at API 23; on earlier versions the && skips
        // requestPermissions, and the click does nothing.
        if (Build.VERSION.SDK_INT >= 23
                && PermissionHelper.INSTANCE.requestPermissions(
                    this.info,
                    frmRuntimePermissionInfo.Companion.getPermissions(this.info),
                    Integer.valueOf(PermissionHelper.INSTANCE.getRequestCode()),
                    true
                )) {
            frmRuntimePermissionInfo.Companion.checkAndFinish(this.info);
        }
    }
}

/*
 * Dialog listener that opens the app settings through PermissionHelper, passing the same request
 * code that RuntimePermissionRequestListener uses for its permission request. It does not dismiss
 * the dialog itself.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

import rhen.taxiandroid.system.PermissionHelper;

final class RuntimePermissionSettingsListener implements DialogInterface.OnClickListener {
    final frmRuntimePermissionInfo info;

    RuntimePermissionSettingsListener(frmRuntimePermissionInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionHelper.INSTANCE.openAppSettings(
            this.info,
            PermissionHelper.INSTANCE.getRequestCode()
        );
    }
}

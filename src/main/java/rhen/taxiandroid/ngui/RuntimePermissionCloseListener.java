/*
 * Click listener that closes the frmRuntimePermissionInfo screen with finish, without requesting
 * anything or setting a result.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class RuntimePermissionCloseListener implements View.OnClickListener {
    final frmRuntimePermissionInfo info;

    RuntimePermissionCloseListener(frmRuntimePermissionInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        this.info.finish();
    }
}

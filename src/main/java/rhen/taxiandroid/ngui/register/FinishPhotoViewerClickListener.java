/*
 * Click handler that finishes the frmRegisterPhotoViewer activity it was built with, so any click
 * closes the viewer.
 */
package rhen.taxiandroid.ngui.register;

import android.view.View;

final class FinishPhotoViewerClickListener implements View.OnClickListener
{
    final frmRegisterPhotoViewer activity;

    FinishPhotoViewerClickListener(frmRegisterPhotoViewer activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        this.activity.finish();
    }
}

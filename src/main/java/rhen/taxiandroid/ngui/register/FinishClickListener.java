/*
 * Click handler that finishes the frmRegisterInfo activity it was built with, so any click closes
 * that screen.
 */
package rhen.taxiandroid.ngui.register;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
    final frmRegisterInfo activity;

    FinishClickListener(frmRegisterInfo activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        this.activity.finish();
    }
}

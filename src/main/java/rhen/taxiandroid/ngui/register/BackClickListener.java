package rhen.taxiandroid.ngui.register;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    final frmRegister activity;

    BackClickListener(frmRegister activity)
    {
        this.activity = activity;
    }

    /**
     * Goes through frmRegister.runAction with BACK rather than finishing directly.
     */
    @Override
    public final void onClick(View v)
    {
        this.activity.runAction(NavAction.BACK);
    }
}

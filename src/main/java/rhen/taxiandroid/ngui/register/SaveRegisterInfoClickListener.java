package rhen.taxiandroid.ngui.register;

import android.view.View;

import rhen.taxiandroid.register.RegisterDataHolder;
import rhen.taxiandroid.register.result.RegisterData;

final class SaveRegisterInfoClickListener implements View.OnClickListener
{
    final frmRegisterInfo activity;

    SaveRegisterInfoClickListener(frmRegisterInfo activity)
    {
        this.activity = activity;
    }

    /**
     * A null collection leaves the screen as it is. Valid input (no errors from checkValid) is
     * stored. Otherwise the form is refilled with the held data, dropping the input. Both paths
     * then go to the register step.
     */
    @Override
    public final void onClick(View v)
    {
        RegisterData userData = this.activity.getSettings().getRegisterData();
        if(userData != null)
        {
            if(RegisterDataHolder.INSTANCE.getRegisterInterfaceDescription().checkValid(userData).isEmpty())
            {
                RegisterDataHolder.INSTANCE.setRegisterData(userData);
            }
            else
            {
                this.activity.getSettings().setRegisterData(RegisterDataHolder.INSTANCE.getRegisterData());
            }
            this.activity.openRegisterStep();
        }
    }
}

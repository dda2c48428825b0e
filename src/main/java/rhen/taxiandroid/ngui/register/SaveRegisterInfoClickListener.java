package rhen.taxiandroid.ngui.register;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rhen.taxiandroid.register.RegisterDataHolder;
import rhen.taxiandroid.register.result.RegisterData;
import rhen.taxiandroid.register.result.RegisterError;

final class SaveRegisterInfoClickListener implements View.OnClickListener
{
    final frmRegisterInfo activity;

    SaveRegisterInfoClickListener(frmRegisterInfo activity)
    {
        this.activity = activity;
    }

    /**
     * A null collection leaves the screen as it is. Otherwise the stored input is held for the form,
     * the errors of checkValid are added after the server's so the form shows them on their fields,
     * and the register step opens.
     */
    @Override
    public final void onClick(View v)
    {
        RegisterData userData = this.activity.getSettings().getRegisterData();
        if(userData != null)
        {
            List<RegisterError> errors = RegisterDataHolder.INSTANCE.getRegisterInterfaceDescription().checkValid(userData);
            RegisterDataHolder.INSTANCE.setRegisterData(userData);
            if(!errors.isEmpty())
            {
                List<RegisterError> shown = new ArrayList<>(RegisterDataHolder.INSTANCE.getErrors());
                shown.addAll(errors);
                RegisterDataHolder.INSTANCE.setErrors(shown);
            }
            this.activity.openRegisterStep();
        }
    }
}

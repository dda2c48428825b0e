/*
 * Adds dashes to the phone input of a PhoneNumberWidget as the user types. beforeTextChanged
 * records the field length, and onTextChanged compares that length with the new one.
 */
package rhen.taxiandroid.ngui.register.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rhen.taxiandroid.ngui.ViewIds;

public final class DashFormatTextWatcher implements TextWatcher
{
    final PhoneNumberWidget holder;
    private int lastLength;

    DashFormatTextWatcher(PhoneNumberWidget holder)
    {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        lastLength = ((EditText) this.holder.findViewById(ViewIds.edInput)).length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Only growth counts, so deleting adds no dash. The appended dash re-enters this watcher
        // going from length 3 to 4, which matches neither 3 nor 7, so it does not loop. Typing
        // gives "123-456-".
        int newLength = ((EditText) this.holder.findViewById(ViewIds.edInput)).length();
        // insert a dash after the 3rd and 7th typed character
        if(lastLength < newLength && (newLength == 3 || newLength == 7))
        {
            ((EditText) this.holder.findViewById(ViewIds.edInput)).append("-");
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}

/*
 * Click handler tied to one fixed index. A click passes that index to the list's returnMinuteTime.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

final class MinuteSelectListener implements View.OnClickListener
{
   final frmMinuteList list;
   /**
    * Set once per button when the listener is built, so each button reports its own position.
    */
   final int index;

   @Override
   public final void onClick( View v )
   {
      list.returnMinuteTime( index );
   }

   MinuteSelectListener( frmMinuteList list, int index )
   {
      this.list = list;
      this.index = index;
   }
}

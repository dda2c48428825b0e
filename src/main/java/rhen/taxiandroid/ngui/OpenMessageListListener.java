/*
 * Click handler that opens the frmMessageList screen from the frmMessageHistory activity it holds.
 */
package rhen.taxiandroid.ngui;

import android.content.Intent;
import android.view.View;

final class OpenMessageListListener implements View.OnClickListener
{
   final frmMessageHistory history;

   @Override
   public final void onClick( View v )
   {
      // The intent is built with the activity's base context, but it is started through the
      // activity itself.
      Intent intent = new Intent( history.getBaseContext(), frmMessageList.class );
      history.startActivity( intent );
   }

   OpenMessageListListener( frmMessageHistory history )
   {
      this.history = history;
   }
}

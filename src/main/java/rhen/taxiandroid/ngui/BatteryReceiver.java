/*
 * Broadcast receiver that turns a battery intent's level, scale and plug state into a percentage
 * and a plugged flag on its StatusBarView.
 */
package rhen.taxiandroid.ngui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryReceiver extends BroadcastReceiver
{
   final StatusBarView owner;

   @Override
   public void onReceive( Context context, Intent intent )
   {
      if( intent == null ) return;
      int level = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
      int plugged = intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0 );
      int scale = intent.getIntExtra( BatteryManager.EXTRA_SCALE, 0 );
      // The level is converted to float so the division keeps its fraction: level 45 with scale
      // 200 gives 22.5, cut to 22. A scale of 0 gives NaN (cast to 0) or Infinity (cast to
      // Integer.MAX_VALUE).
      StatusBarView.setBatteryLevel( owner, ( int )( 100 * ( ( float )level / scale ) ) );
      StatusBarView.setBatteryPlugged( owner, plugged != 0 );
   }

   BatteryReceiver( StatusBarView owner )
   {
      super();
      this.owner = owner;
   }
}

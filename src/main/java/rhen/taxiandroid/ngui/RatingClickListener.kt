/*
 * Opens frmNews with showtype 4 when the rating area is tapped, but only if both dynamic
 * coefficient settings are on.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.view.View

internal class RatingClickListener(private val statusBar: StatusBarView) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (StatusBarView.getPrefs(statusBar).isShowDynKoef && StatusBarView.getPrefs(statusBar).isShowDynKoefDetail) {
            val intent = Intent(statusBar.context, frmNews::class.java).putExtra("showtype", 4);
            statusBar.context.startActivity(intent)
        }
    }

}

/*
 * Closes itself as soon as it is created, with no transition animation.
 */
package rhen.taxiandroid.ngui

import android.os.Bundle

class frmMessageRoot : BaseActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overridePendingTransition(0, 0)
        finish()
    }
}

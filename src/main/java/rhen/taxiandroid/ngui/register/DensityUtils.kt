package rhen.taxiandroid.ngui.register

import android.util.DisplayMetrics

object DensityUtils {
    @JvmStatic
    fun dpToPx(dp:Int,displayMetrics:DisplayMetrics):Int {
        // Multiplying before dividing truncates only once, so 10 dp at 480 dpi gives 10*480/160 =
        // 30 px.
        return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    }
}

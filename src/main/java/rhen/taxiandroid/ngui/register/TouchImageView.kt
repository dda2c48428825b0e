/*
 * Pinch gestures go through ScaleGestureDetector into zoom, which scales a matrix the view owns
 * and applies it. Single-finger moves pan that same matrix. The view starts in FIT_CENTER and
 * switches to MATRIX on the first zoom, copying the fitted matrix so the photo does not jump.
 */
package rhen.taxiandroid.ngui.register

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/** ImageView of frmregisterphotoviewer: pinch to zoom (1x to 5x), drag to move the zoomed photo. */
class TouchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val imageMatrixOwn = Matrix()
    /**
     * Total zoom so far, always within 1..5; panning is allowed only above 1.
     */
    var scale = 1f
        private set
    private var lastX = 0f
    private var lastY = 0f

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            zoom(d.scaleFactor, d.focusX, d.focusY)
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Scales by factor about (px, py), keeping the total scale within 1..5. */
    fun zoom(factor: Float, px: Float, py: Float) {
        if (scaleType != ScaleType.MATRIX) {
            imageMatrixOwn.set(imageMatrix)
            scaleType = ScaleType.MATRIX
        }
        // The factor is clamped so the total stays in range: at scale 4, a factor of 2 gives f =
        // 5/4 = 1.25, leaving the scale at 5.
        val f = (scale * factor).coerceIn(1f, 5f) / scale
        scale *= f
        imageMatrixOwn.postScale(f, f, px, py)
        imageMatrix = imageMatrixOwn
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Pans only while zoomed in, in matrix mode and with a single finger, so a pinch does not
        // also drag.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 && scale > 1f && scaleType == ScaleType.MATRIX) {
            imageMatrixOwn.postTranslate(event.x - lastX, event.y - lastY)
            imageMatrix = imageMatrixOwn
        }
        // Updated on every event, DOWN included, so the first MOVE delta starts from where the
        // finger landed.
        lastX = event.x
        lastY = event.y
        return true
    }
}

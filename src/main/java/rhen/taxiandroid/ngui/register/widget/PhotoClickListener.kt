package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View

import rhen.taxiandroid.ngui.register.frmRegister
import rhen.taxiandroid.ngui.register.frmRegisterPhotoViewer

internal class PhotoClickListener(
    private val owner: LoadPhotoWidget,
    private val context: Context
) : View.OnClickListener {
    /**
     * The context must be an frmRegister in both branches.
     */
    override fun onClick(v: View) {
        val bitmap : Bitmap? = owner.bitmap
        // With a photo, open the viewer. Without one, ask for a photo source.
        if ( bitmap != null ) {
            val f = owner.saveBitmap(bitmap)
            val intent = Intent(context, frmRegisterPhotoViewer::class.java)
            intent.putExtra(frmRegisterPhotoViewer.paramKeys, f.toURI().toString())
            (context as frmRegister).startActivityForResult(intent, LoadPhotoWidget.requestCodes)
        }
        else { // фото ещё нет — выбрать источник
            ( context as frmRegister ).setChoosedPhoto( owner.numPhotoInScreen )
            // The screen has already recorded which photo slot this widget holds.
            owner.showSourceDialogFor( context )
        }
    }
}

/*
 * Handles a tap on a photo slot of a LoadPhotoWidget, and the context must be an frmRegister. In
 * both branches the host's choosedPhoto is set to this slot's number first. A slot holding a
 * bitmap saves it to a file and shows it in frmRegisterPhotoViewer, and the viewer's result comes
 * back to the host under the view request code.
 */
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
    override fun onClick(v: View) {
        // Whether getBitmap returns null decides which branch runs.
        val bitmap : Bitmap? = LoadPhotoWidget.getBitmap(owner)
        if ( bitmap != null ) {
            // The viewer's result opens the source dialog for this widget's slot.
            ( context as frmRegister ).choosedPhoto = owner.numPhotoInScreen
            val f = LoadPhotoWidget.saveBitmap(owner, bitmap)
            val intent = Intent(context, frmRegisterPhotoViewer::class.java)
            // The viewer receives the saved file's URI as a string under its paramKey.
            intent.putExtra(frmRegisterPhotoViewer.paramKey, f.toURI().toString())
            (context as frmRegister).startActivityForResult(intent, LoadPhotoWidget.getRequestView())
        }
        else { // фото ещё нет — выбрать источник
            ( context as frmRegister ).choosedPhoto = owner.numPhotoInScreen
            LoadPhotoWidget.showSourceDialogFor( owner, context )
        }
    }
}

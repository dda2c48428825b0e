/*
 * Opens a full-screen viewer for the sample image shown in a LoadPhotoWidget. The image's bitmap
 * is written to a file through LoadPhotoWidget.saveBitmap, and that file's URI is passed to
 * frmRegisterPhotoViewer, started from the host frmRegister.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import java.io.File

import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.ngui.register.frmRegister
import rhen.taxiandroid.ngui.register.frmRegisterPhotoViewer

internal class ExamplePhotoClickListener (
    private val owner : LoadPhotoWidget,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val  ivExemple = owner.findViewById<View>(ViewIds.ivExample) as ImageView
        val d = ivExemple.drawable
        // With no sample drawable the tap does nothing and no viewer opens.
        d ?: return
        // The sample drawable must be a BitmapDrawable, since only its bitmap can be saved.
        val bitmap = (d as BitmapDrawable).bitmap
        val f : File = LoadPhotoWidget.saveBitmap(owner, bitmap)
        val intent =  Intent(context, frmRegisterPhotoViewer::class.java)
        intent.putExtra(frmRegisterPhotoViewer.paramKey,f.toURI().toString())
        (context as frmRegister).startActivityForResult(intent,LoadPhotoWidget.getRequestView() )
    }
}

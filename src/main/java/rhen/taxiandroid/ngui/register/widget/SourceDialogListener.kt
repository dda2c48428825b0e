/*
 * Handles a tap in the photo-source dialog. The tapped item's label is compared with the camera
 * and gallery labels, and the matching launcher runs on the owning LoadPhotoWidget. A label that
 * matches neither does nothing.
 */
package rhen.taxiandroid.ngui.register.widget

import android.content.DialogInterface

class SourceDialogListener internal constructor(val owner: LoadPhotoWidget,
                                   val items: Array<CharSequence>,
                                   val cameraText: String,
                                   val galleryText: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (items[which] == cameraText) {
            LoadPhotoWidget.launchCameraFor(owner)
        }
        else if (items[which] == galleryText) {
            LoadPhotoWidget.launchGalleryFor(owner)
        }
    }
}

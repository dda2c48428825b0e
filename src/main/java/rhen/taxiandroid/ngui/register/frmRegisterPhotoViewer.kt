/*
 * Shows the image whose URI string arrives in the intent extras under paramKey, and closes at once
 * when the image cannot be opened or decoded.
 */
package rhen.taxiandroid.ngui.register

import android.app.Activity
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.FileNotFoundException
import java.io.InputStream
import kotlinx.android.synthetic.main.frmregisterphotoviewer.*
import lime.taxi.driver.id175.R
import rhen.taxiandroid.ngui.TaxiApplication

/**
 * Форма для просмотра фотографии, можно увеличивать щипками
 */
class frmRegisterPhotoViewer : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmregisterphotoviewer)

        // The !! throws if the activity is started without any extras.
        val extras: Bundle = intent.extras!!
        val imagePath = extras.getString(paramKey)
        val imageUri = Uri.parse(imagePath)

        val bitmap = loadBitmap(imageUri)
        // finish() only schedules closing and the method goes on, so the null check on the next
        // line keeps showBitmap from running, and the cancel listener is still set.
        if (bitmap == null) finish()
        bitmap?.let { showBitmap(it) }

        btnCancel.setOnClickListener(FinishPhotoViewerClickListener(this))
    }

    public override fun onStart() {
        TaxiApplication.getInstance().tracker.trackScreenView(this)
        super.onStart()
    }

    /**
     * Показ изображения для просмотра
     */
    private fun showBitmap(bitmap: Bitmap) {
        // The copy is scaled to the bitmap's own width and height with filtering off, so its size
        // does not change.
        touchImageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false))
    }

    fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            val resolver: ContentResolver = contentResolver
            val input: InputStream? = resolver.openInputStream(uri)
            // Null when the URI cannot be opened or decoding fails. Only FileNotFoundException is
            // caught. use closes the stream.
            input?.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
    }

    companion object {
        /**
         * The getter is public and the setter private: callers put the path under this key, and
         * only this class can change it.
         */
        var paramKey = "paramFilePath"
            private set
    }
}

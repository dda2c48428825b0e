/*
 * Collects one photo for a registration form. It sizes a preview area to the screen width at a 4:3
 * ratio and can show an example image loaded from descrView.url. A tap on the preview area offers
 * a choice between camera and gallery. Photos come in through setData or showBitmap and go out
 * through getData as Base64 JPEG. The bitmap field is the state shared by getData,
 * validationMessage and the clear button. Camera and gallery requests are started on the hosting
 * frmRegister activity with the companion's request codes, so their results arrive at that
 * activity.
 */
package rhen.taxiandroid.ngui.register.widget

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import lime.taxi.driver.id175.R

import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.ngui.register.frmRegister
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.spec.LoadImage

/**
 * The context must be a frmRegister, because several methods cast it and the cast throws
 * otherwise. numPhotoInScreen is used as the request code of every permission request made here.
 */
class LoadPhotoWidget @JvmOverloads constructor(context: Context,
                                                          val descrView: LoadImage,
                                                          val numPhotoInScreen: Int,
                                                          attrs: AttributeSet? = null) : ElementWidget, LinearLayout(context, attrs) {
    /**
     * The photo currently shown, and null when there is none. showBitmap and the companion's
     * setBitmap set it, the clear button nulls it, and getData and validationMessage read it.
     */
    private var bitmap: Bitmap? = null

    init {
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.load_photo_widget, this)

        val ivImage = findViewById(ViewIds.ivImage) as ImageView
        var lp = ivImage.layoutParams

        // The preview is the screen width minus the margin on both sides. The height truncates
        // before multiplying: a width of 1000 or 1001 gives 1000/4*3 = 750.
        lp.width = resources.displayMetrics.widthPixels - (resources.getDimension(R.dimen.frmRegisterMargin).toInt() * 2)
        lp.height = lp.width / 4 * 3
        ivImage.layoutParams = lp

        var ivImageFrame = findViewById(ViewIds.ivImageFrame) as ImageView
        // The frame receives the same LayoutParams object as ivImage, so both views get the same
        // size.
        ivImageFrame.layoutParams = lp


        val ivExample = findViewById(ViewIds.ivExample) as ImageView
        var exLp = ivExample.layoutParams

        // The example thumbnail is half the preview height at 4:3. A preview height of 750 gives
        // 375, and a width of 375/3*4 = 500.
        exLp.height = lp.height / 2
        exLp.width = (exLp.height / 3 * 4)
        ivExample.layoutParams = exLp


        // The example block appears only when a URL exists. A new Picasso instance with an OkHttp3
        // downloader is built for each widget, and the placeholder shows until the image loads.
        if (!TextUtils.isEmpty(descrView.url)) {
            val llExample = findViewById(ViewIds.llExample) as LinearLayout
            llExample.visibility = View.VISIBLE

            var builder = Picasso.Builder(context)
            builder.downloader(OkHttp3Downloader(context))

            val picasso = builder.build()

            val b = picasso.load(descrView.url);
            b.placeholder(R.drawable.roundrect_black);
            b.into(findViewById(ViewIds.ivExample) as ImageView)
        }


        val tvExampleHead = findViewById(ViewIds.tvExampleHead) as TextView
        tvExampleHead.text = descrView.head

        val ivExamplePhoto = findViewById(ViewIds.ivExample) as ImageView
        ivExamplePhoto.setOnClickListener(ExamplePhotoClickListener(this, context))

        val ivClear = findViewById(ViewIds.ivClear) as ImageView
        ivClear.setOnClickListener(ClearImageClickListener(this))

        val flPhotoData = findViewById(ViewIds.flPhotoData) as FrameLayout
        // A tap on the photo area passes through the permission checks in PhotoClickListener
        // before the source dialog can appear.
        flPhotoData.setOnClickListener(PhotoClickListener(this, context))
    }


    /**
     * With a photo present, the clear icon replaces the add icon and the example is hidden.
     * Without one, the example comes back only under the same non-empty URL rule used in init.
     */
    fun setPhotoState(hasPhoto: Boolean) {
        if (hasPhoto) {
            val ivClear = findViewById(ViewIds.ivClear) as ImageView
            ivClear.visibility = View.VISIBLE
            val ivAdd = findViewById(ViewIds.ivAdd) as ImageView
            ivAdd.visibility = View.GONE
            val llExample = findViewById(ViewIds.llExample) as LinearLayout
            llExample.visibility = View.GONE
        }
        else {
            val ivClear = findViewById(ViewIds.ivClear) as ImageView
            ivClear.visibility = View.GONE
            val ivAdd = findViewById(ViewIds.ivAdd) as ImageView
            ivAdd.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(descrView.url)) {
                val llExample = findViewById(ViewIds.llExample) as LinearLayout
                llExample.visibility = View.VISIBLE
            }
        }
    }



    /**
     * Request codes 0, 1 and 2 let the activity tell capture, pick and view results apart. The
     * static helpers give package-level classes such as SourceDialogListener access to private
     * members.
     */
    companion object {
        private val REQUEST_CAPTURE = 0
        private val REQUEST_PICK = 1
        private val REQUEST_VIEW = 2
        private val SHOWN_IMAGE_FILE_NAME = "showed_image.jpg"

        fun getRequestView(): Int {
            return REQUEST_VIEW
        }

        fun getFileName(): String {
            return SHOWN_IMAGE_FILE_NAME
        }

        fun getRequestCapture(): Int {
            return REQUEST_CAPTURE
        }

        fun getRequestPick(): Int {
            return REQUEST_PICK
        }

        /**
         * Removes the fixed-name file that writeBitmapFile writes in the same prefs.filesDir
         * directory. If the file is absent, File.delete just returns false.
         */
        fun deleteSavedPhoto(context: Context) {
            var prefs = (context.getApplicationContext() as TaxiApplication).prefs
            val storagePath = File(prefs.filesDir)
            val f = File(storagePath, getFileName())
            f.delete()
        }

        fun launchCameraFor(loadPhotoWidget: LoadPhotoWidget) {
            loadPhotoWidget.launchCamera()
        }

        fun launchGalleryFor(loadPhotoWidget: LoadPhotoWidget) {
            loadPhotoWidget.launchGallery()
        }

        fun showSourceDialogFor(loadPhotoWidget: LoadPhotoWidget, context: Context) {
            loadPhotoWidget.showSourceDialog(context)
        }

        fun setBitmap(loadPhotoWidget: LoadPhotoWidget, bitmap: Bitmap?) {
            loadPhotoWidget.bitmap = bitmap
        }

        fun getBitmap(loadPhotoWidget: LoadPhotoWidget): Bitmap? {
            return loadPhotoWidget.bitmap
        }

        fun saveBitmap(loadPhotoWidget: LoadPhotoWidget, bitmap: Bitmap): File {
            return loadPhotoWidget.writeBitmapFile(bitmap)
        }
    }

    /**
     * The name has a timestamp prefix and a random suffix from createTempFile, so repeated
     * captures do not collide. The camera writes to the URI given as EXTRA_OUTPUT, so the path is
     * stored on the activity for use when the capture result arrives.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        var prefs = (context.getApplicationContext() as TaxiApplication).prefs
        val storageDir = File(prefs.filesDir)
        storageDir.mkdirs()
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)

        // Save the file path in the activity
        (context as frmRegister).currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Without the camera permission, this method only requests it and returns. Nothing here
     * relaunches the camera after a grant, so the user has to choose the camera again.
     */
    private fun launchCamera() {
        // The photo dialog opens with storage alone granted; the camera asks for its own permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as frmRegister, arrayOf(Manifest.permission.CAMERA), numPhotoInScreen)
            return
        }
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null
        // Create the File where the photo should go

        ) {
            // On IOException photoFile stays null, the user is told and the camera is not launched.
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Toast.makeText(context, "Не удалось создать файл для фото", Toast.LENGTH_SHORT).show()
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority passed is the package name. getUriForFile throws if no
                // FileProvider with that authority covers the storage directory.
                val photoURI = FileProvider.getUriForFile(context,
                        context.packageName,
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                (context as frmRegister).startActivityForResult(takePictureIntent, REQUEST_CAPTURE)
            }
        }
    }

    /**
     * The system picker is started for a result with REQUEST_PICK; no permission is checked on
     * this path.
     */
    private fun launchGallery() {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        (context as frmRegister).startActivityForResult(pickIntent, REQUEST_PICK)
    }

    /**
     * The same label strings go to the dialog and to the listener. The listener dispatches by
     * comparing labels, so the two sets must stay identical.
     */
    private fun showSourceDialog(context: Context) {
        val items = arrayOf<CharSequence>("Сделать фото", "Из галереи")

        val builder = android.app.AlertDialog.Builder(context)
        builder.setTitle("Выберите действие:")
        builder.setItems(items, SourceDialogListener(this, items, "Сделать фото", "Из галереи"))
        builder.show()
    }

    /**
     * Returns a null value when there is no photo, and otherwise the JPEG encoded at quality 100
     * as Base64, under the descrView id.
     */
    override fun getData(): ElementData {
        var value: String? = null

        if (bitmap != null) {
            value = encodeBitmap(bitmap!!)
        }

        return ElementData(descrView.id, value)

    }

    /**
     * If the data is not a String, it decodes as an empty string, which yields no bitmap, so
     * showBitmap is skipped.
     */
    fun setData(obj: ElementData) {
        val b64 = obj.data

        if (b64 != null) {
            decodeBase64Image(b64 as? String ?: "")?.let { showBitmap(it) }
            setPhotoState(true)
        }
        else {
            setPhotoState(false)
        }
    }



    /**
     * Everything up to the first comma is dropped, such as a "data:image/jpeg;base64," prefix.
     * With no comma, indexOf gives -1, plus 1 makes 0, and the whole string is decoded. Malformed
     * Base64 returns null through the catch, and bytes that are not an image return null from
     * BitmapFactory.
     */
    private fun decodeBase64Image(s: String): Bitmap? {
        try {

            var startOfData = s.indexOf(",") + 1

            var data = s.substring(startOfData)
            var enc = Base64.decode(data, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(enc, 0, enc.size)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Returns "" when the widget is valid. Otherwise it returns the heading followed by ", " so
     * that messages from several widgets can be joined. It also turns the heading red, which stays
     * until clearError runs.
     */
    override fun validationMessage(): String {
        var ret = ""
        if (descrView.required) {
            // The photo that getData sends; a cleared photo leaves a placeholder drawable behind.
            if (bitmap == null) {
                var tvExampleHead = findViewById(ViewIds.tvExampleHead) as TextView
                tvExampleHead.setTextColor(Color.RED)
                ret += tvExampleHead.text.toString() + ", "
            }
        }
        return ret
    }
     override fun clearError() {
        var tvExampleHead = findViewById(ViewIds.tvExampleHead) as TextView
        tvExampleHead.setTextColor(Color.BLACK)

    }

    /**
     * Shows the remark text and makes its view visible, since the view may start hidden.
     */
    fun setRemark(remark: String) {
        var remarkView = findViewById(ViewIds.tvRemark) as TextView
        remarkView.text = remark
        remarkView.visibility = View.VISIBLE
    }

    /**
     * Uses JPEG at full quality. Base64.DEFAULT inserts line breaks every 76 characters in the
     * output.
     */
    @SuppressLint("WrongThread")
    private fun encodeBitmap(bitmap: Bitmap): String {
        var stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        var toEncode = stream.toByteArray()

        return Base64.encodeToString(toEncode, Base64.DEFAULT)
    }

    /**
     * Overwrites the single fixed-name file at quality 70. Write errors are only printed, and the
     * File is returned anyway, so the file may be missing or incomplete.
     */
    @SuppressLint("WrongThread")
    private fun writeBitmapFile(bitmap: Bitmap): File {
        var prefs = (context.getApplicationContext() as TaxiApplication).prefs
        val storageDir = File(prefs.filesDir)
        storageDir.mkdirs()
        val imageFile = File(storageDir, SHOWN_IMAGE_FILE_NAME)
        try {
            FileOutputStream(imageFile).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            stream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageFile
    }



    /**
     * Opens a dialog with the heading and the example image at full width. Each click builds a new
     * Picasso instance to load the URL.
     */
    private class ExamplePhotoClickListener(val owner: LoadPhotoWidget, val context: Context) : OnClickListener {

        override fun onClick(view: View) {
            var dlgBuilder = AlertDialog.Builder(context)
            dlgBuilder.setPositiveButton("Закрыть") { dialogInterface, id ->
                dialogInterface.cancel()
            }
            var dialog = dlgBuilder.create()
            var v = View.inflate(context, R.layout.example_photo_dialog, null)
            val iv = v.findViewById(R.id.ivExamplePhoto) as ImageView
            iv.adjustViewBounds = true
            var tvHead = v.findViewById(R.id.tvDialogHead) as TextView
            tvHead.text = owner.descrView.head


            var builder = Picasso.Builder(context)
            builder.downloader(OkHttp3Downloader(context))
            val picasso  = builder.build()

            val b = picasso.load(owner.descrView.url);

            b.into(iv)


            dialog.setView(v)
            dialog.show()
        }
    }

    private class ClearImageClickListener(val owner: LoadPhotoWidget) : OnClickListener {

        /**
         * The error colour is reset and bitmap is nulled first, so getData and validationMessage
         * treat the widget as empty. The gray placeholder is then shown in place of the photo.
         */
        override fun onClick(view: View) {
            owner.clearError()
            owner.setPhotoState(false)
            owner.bitmap = null

            var ivImage = owner.findViewById(ViewIds.ivImage) as ImageView
            ivImage.setImageDrawable(null)
            ivImage.setImageDrawable(ContextCompat.getDrawable(owner.context, R.drawable.roundrect_gray))
            ivImage.setBackgroundColor(0)
        }
    }

    private class PhotoClickListener(val owner: LoadPhotoWidget, val context: Context) : OnClickListener {

        override fun onClick(view: View) {
            // Below API 23 there are no runtime permissions, so the click goes straight to the
            // package-level handler.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                rhen.taxiandroid.ngui.register.widget.PhotoClickListener(owner, context).onClick(view)
                return
            }
            // Permissions are requested only when both are missing; if either one is granted, the
            // click goes straight on. The system decides whether a rationale dialog is shown
            // first.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(context as frmRegister, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.loadPhotoWidgetRequestStoragePermissionMsg))
                            .setPositiveButton(context.getString(R.string.loadPhotoWidgetRequestStoragePermissionBtn), object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), owner.numPhotoInScreen)
                                }
                            })
                            .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    Toast.makeText(context, R.string.loadPhotoWidgetRequestStoragePermissionDenied, Toast.LENGTH_LONG).show()
                                }
                            }).show()
                } else {
                    ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), owner.numPhotoInScreen)
                }
            } else {
                rhen.taxiandroid.ngui.register.widget.PhotoClickListener(owner, context).onClick(view)
            }
        }
    }
     override fun toPx(context: Context, dp: Int): Int {
        return super<ElementWidget>.toPx(context, dp)
    }

    /**
     * Scales the corner radius into bitmap pixels so that the rounding keeps its look after the
     * view shrinks the image. For a 3000-px-wide bitmap in a 1000-px view, the ratio is 3 and a
     * 10-px radius becomes 30. Height is checked only when the width already fits.
     */
    fun showBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap

        var ratio = 1.0;

        var ivImage = findViewById(ViewIds.ivImage) as ImageView

            if (bitmap.width > ivImage.layoutParams.width) {
                ratio = (bitmap.width.toDouble() / ivImage.layoutParams.width.toDouble())
            }
            else if (bitmap.height > ivImage.layoutParams.height) {
                ratio = (bitmap.height.toDouble() / ivImage.layoutParams.height.toDouble())
            }


        val b = roundCorners(bitmap, (resources.getDimension(R.dimen.load_image_widget_image_radius) * ratio).toInt())

        ivImage.setImageBitmap(b)
        ivImage.setBackgroundColor(0)
     }

    private fun roundCorners(bmp: Bitmap, radius: Int): Bitmap {
        val output = Bitmap.createBitmap(bmp.width,
                bmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bmp.width, bmp.height)
        val rectF = RectF(rect)
        val roundPx = radius.toFloat()

        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so the corners outside the rounded rectangle stay
        // transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Keep only the part of the bitmap that lies inside the rounded rectangle
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bmp, rect, rect, paint)


        return  output
    }
}

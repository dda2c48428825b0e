/*
 * Shows one step of a multi-step registration form, built from a server-described interface held
 * in RegisterDataHolder, and handles validation, saving, submitting and photo capture for that
 * step. onCreate reads the 1-based step number from the launching intent and labels the step
 * counter and the Next button. buildViews then turns each element spec of that screen into a
 * matching widget, prefilled with saved data and any server error remark. runAction and submitData
 * show the progress dialog and start SaveAndNavigateTask or RegisterSendTask on a new thread;
 * results come back through the handlers kept here, and postJson is a blocking HTTP post for
 * background work. Photo widgets launch camera or gallery activities, and onActivityResult finds
 * the widget again through choosedPhoto.
 */
package rhen.taxiandroid.ngui.register

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import java.io.ByteArrayOutputStream

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import lime.taxi.driver.id175.R

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.ngui.ViewIds
import rhen.taxiandroid.ngui.register.widget.CheckAgreeWidget
import rhen.taxiandroid.ngui.register.widget.CheckWidget
import rhen.taxiandroid.ngui.register.widget.ElementWidget
import rhen.taxiandroid.ngui.register.widget.EmailInputWidget
import rhen.taxiandroid.ngui.register.widget.PhoneNumberWidget
import rhen.taxiandroid.ngui.register.widget.InputWidget
import rhen.taxiandroid.ngui.register.widget.LabelHtmlWidget
import rhen.taxiandroid.ngui.register.widget.LabelWidget
import rhen.taxiandroid.ngui.register.widget.LoadPhotoWidget
import rhen.taxiandroid.ngui.register.widget.NumberWidget
import rhen.taxiandroid.ngui.register.widget.PassportWidget
import rhen.taxiandroid.ngui.register.widget.SelectWidget
import rhen.taxiandroid.ngui.register.widget.VehicleNumWidget
import rhen.taxiandroid.ngui.register.widget.VinInputWidget
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.ElementData
import rhen.taxiandroid.register.result.RegisterError
import rhen.taxiandroid.register.result.RegisterInterfaceDescription
import rhen.taxiandroid.register.spec.Check
import rhen.taxiandroid.register.spec.CheckAgree
import rhen.taxiandroid.register.spec.Input
import rhen.taxiandroid.register.spec.InputEmail
import rhen.taxiandroid.register.spec.InputNumber
import rhen.taxiandroid.register.spec.InputPassport
import rhen.taxiandroid.register.spec.InputPhoneNumber
import rhen.taxiandroid.register.spec.InputVehicleNum
import rhen.taxiandroid.register.spec.InputVehicleVin
import rhen.taxiandroid.register.spec.Label
import rhen.taxiandroid.register.spec.LabelHtml
import rhen.taxiandroid.register.spec.LoadImage
import rhen.taxiandroid.register.spec.Select
import rhen.taxiandroid.system.Analytics

/**
 * Navigation choice passed through runAction to SaveAndNavigateTask, which decides what each value
 * does.
 */
enum class NavAction { NONE, NEXT, BACK }

/**
 * Each instance shows the single step named by the intent extra param_current_step. Prefill values
 * and error remarks are read from RegisterDataHolder when the views are built.
 */
class frmRegister : Activity() {

    companion object

    /**
     * Set in onCreate from RegisterDataHolder before buildViews reads it. Its screens list gives
     * both the step count shown to the user and the views of each step.
     */
    internal lateinit var interfaceDescription: RegisterInterfaceDescription
    /**
     * 1-based: step N renders screens[N - 1]. The step equal to screens.size is the last one, and
     * its Next button is relabelled as the send action.
     */
    internal var stepNumber = 0
    /**
     * Every widget of this step in screen order, labels included. buildMessage and resetWidgets
     * walk it in this order, so the first failing field is the one that gets focus.
     */
    internal val widgets = ArrayList<View>()

    /**
     * Only the photo widgets, in creation order. Each widget's id equals its index here, and
     * choosedPhoto refers to that index.
     */
    private val imageWidgets = ArrayList<LoadPhotoWidget>()
    private val logger: Logger = LoggerFactory.getLogger(frmRegister::class.java)

    /**
     * Message codes for the result handler; sendMessage always posts registerErrorWhat.
     */
    internal val registerSuccessWhat = 1
    internal val registerErrorWhat = 2



    /**
     * Index into imageWidgets of the photo slot that launched the camera or gallery. It is saved
     * in onSaveInstanceState, so onActivityResult targets the same widget after the activity is
     * recreated.
     */
    var choosedPhoto: Int = 0

    internal  val tracker: Analytics = TaxiApplication.getInstance().tracker

    /**
     * Routes a photo request result to the widget at choosedPhoto. A camera capture loads the file
     * at currentPhotoPath, a gallery pick loads the returned URI, and a view request reopens the
     * source dialog. Cancelled captures or picks leave the widget unchanged. Both success paths
     * run updatePhoto before marking the photo as set.
     */
    protected override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            imageReturnedIntent: Intent?) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // The widget is looked up before the request code is checked, so choosedPhoto must index a
        // photo widget of this step for any result.
        val imageWidget = imageWidgets[choosedPhoto];

        if (requestCode == LoadPhotoWidget.getRequestCapture()) {
            if (resultCode == RESULT_OK) {
                val imageView = imageWidget.findViewById<ImageView>(ViewIds.ivImage)
                // currentPhotoPath is set before the camera starts and kept across a recreation.
                imageView.setImageURI(Uri.parse(currentPhotoPath))
                updatePhoto(imageWidget)
                imageWidget.setPhotoState(true)
            }
        } else if (requestCode == LoadPhotoWidget.getRequestPick()) {
            if (resultCode == RESULT_OK) {
                val imageView = imageWidget.findViewById<ImageView>(ViewIds.ivImage)
                // A successful pick is expected to carry the image URI in data; the non-null
                // assertion throws if it does not.
                imageView.setImageURI(imageReturnedIntent!!.data)
                updatePhoto(imageWidget)
                imageWidget.setPhotoState(true)
            }
        } else if (requestCode == LoadPhotoWidget.getRequestView()) {
            LoadPhotoWidget.showSourceDialogFor(imageWidget, this)
        }
    }

    /**
     * File path for a camera capture. It is read only on a capture result. onSaveInstanceState
     * carries it across recreation but skips it while it is still unset.
     */
    lateinit var currentPhotoPath: String

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmregister)

        // Step numbers start at 1, so for a form with four screens the value runs from 1 to 4.
        stepNumber = intent.extras!!.getInt("param_current_step")
        // A form recreated while the camera or gallery was open gets its photo slot and file back.
        savedInstanceState?.getString("currentPhotoPath")?.let { currentPhotoPath = it }
        // Defaults to the first photo slot when there is no saved state.
        choosedPhoto = savedInstanceState?.getInt("choosedPhoto") ?: 0

        interfaceDescription = RegisterDataHolder.registerInterfaceDescription
        val tvStep = findViewById<TextView>(ViewIds.tvStep)
        // For step 2 of 5 this shows "Шаг 2 из 5".
        tvStep.setText("Шаг $stepNumber из ${interfaceDescription.screens.size}")

        // Only the last step relabels Next as the send button; with 5 screens, that is step 5.
        if (stepNumber == interfaceDescription.screens.size) {
            findViewById<Button>(ViewIds.btnNext).setText("Отправить")
        } else {
            findViewById<Button>(ViewIds.btnNext).setText("Далее")
        }

        findViewById<Button>(ViewIds.btnNext).setOnClickListener(NextClickListener(this))
        findViewById<Button>(ViewIds.btnCancel).setOnClickListener(BackClickListener(this))

        buildViews()
    }

    /**
     * Saves the photo slot and the camera file path, which onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized guard avoids reading the lateinit path before any capture has set it,
        // which would throw.
        if (this::currentPhotoPath.isInitialized) outState.putString("currentPhotoPath", currentPhotoPath)
        outState.putInt("choosedPhoto", choosedPhoto)
    }

    /**
     * Dismisses any dialog still showing, so it is not left attached to the window of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (alertDialog != null) {
            alertDialog!!.dismiss()
        }
    }

    /**
     * For the back key this returns false without calling super, which skips Activity's default
     * back handling. Leaving the step goes through the form's buttons instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reports the screen view before the superclass start runs.
     */
    override fun onStart() {
        tracker.trackScreenView(this)
        super.onStart()
    }

    /**
     * Builds one widget per element of screens[stepNumber - 1], in spec order, through an is-chain
     * on the spec type; an element of any other type produces no widget. Every widget except
     * labels gets the server error remark and the saved value for its id, when present. Afterwards
     * every widget is added to llViewHolder, followed by an empty spacer.
     */
    private fun buildViews() {
        val elements: MutableList<ElementData> = ArrayList<ElementData>()
        // Saved values are offered for prefill only when the stored element count is at least the
        // step number. At step 3 with 2 stored elements nothing is prefilled; with 5 stored
        // elements, all 5 can be found by id.
        if (registerDataHolder.registerData.elements.size >= stepNumber) {
            elements.addAll(registerDataHolder.registerData.elements)
        }

        for (element in interfaceDescription.screens[stepNumber - 1].views) {

            val elementData: ElementData? = findElementData(elements, element.id)
            val errorMessage: String? = findErrorMessage(element.id)
            // Labels take neither remarks nor saved data.
            if (element is Label) {//Параметр – надпись
                val iv = LabelWidget(this, element)
                widgets.add(iv)
            } else if (element is LabelHtml) {//Параметр – надпись
                val iv = LabelHtmlWidget(this, element)
                widgets.add(iv)
            } else if (element is Input) { // Параметр – Текстовый ввод
                val iv = InputWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputEmail) {//Параметр – Ввод EMail адреса
                val iv = EmailInputWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputNumber) {//Параметр – Ввод числа
                val iv = NumberWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputPhoneNumber) {//Параметр – Ввод номера телефона
                val iv = PhoneNumberWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputVehicleNum) {//Параметр – Ввод госномера
                val iv = VehicleNumWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputVehicleVin) {//Параметр – Ввод VIN номера ТС
                val iv = VinInputWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is InputPassport) {//Параметр – Ввод паспортных данных
                val iv = PassportWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is Select) {//Параметр – Выпадающий список
                val iv = SelectWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is LoadImage) {//Параметр – Загрузка фотографии

                // The id is the next free index: the first photo widget gets 0 and the second gets
                // 1, matching their positions in imageWidgets.
                val id = imageWidgets.size
                val iv = LoadPhotoWidget(this, element, id)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
                imageWidgets.add(iv);
            } else if (element is Check) {//Параметр – чекбокс
                val iv = CheckWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            } else if (element is CheckAgree) {//Параметр – чекбокс согласия
                val iv = CheckAgreeWidget(this, element)
                if (errorMessage != null) {
                    iv.setRemark(errorMessage)
                }
                if (elementData != null) {
                    iv.setData(elementData)
                }
                widgets.add(iv)
            }
        }

        // Widgets are attached only after all are built, which keeps screen order.
        for (element in widgets) {
            findViewById<LinearLayout>(ViewIds.llViewHolder).addView(element)
        }

        // Spacer that copies the button row's layout params and has a bottom padding of 10dp
        // converted for the screen density. It is placed after the last widget.
        val divider = LinearLayout(this)
        val llButtons = findViewById<LinearLayout>(ViewIds.llButtons)
        divider.layoutParams = llButtons.layoutParams
        val metrics = resources.displayMetrics
        val pixelSize = DensityUtils.dpToPx(10, metrics)
        divider.setPadding(0, 0, 0, pixelSize)
        findViewById<LinearLayout>(ViewIds.llViewHolder).addView(divider)

    }

    /**
     * Clears earlier errors, then joins validationMessage from each ElementWidget in screen order.
     * The first non-empty message moves focus and scroll to its widget. A step where every field
     * is valid gives an empty string.
     */
    internal fun buildMessage(): String {
        resetWidgets()
        var firstErrorShown = false
        val result = StringBuilder()
        for (element in widgets) {
            if (element is ElementWidget) {
                val msg = element.validationMessage()
                if (!firstErrorShown) {
                    if (!msg.equals("")) {
                        focusInput(element)
                        val scrollView = findViewById<ScrollView>(ViewIds.scrollView)
                        // element.top is measured relative to the widget's parent layout.
                        scrollView.smoothScrollTo(0, element.top)
                        firstErrorShown = true
                    }
                }
                result.append(msg)
            }
        }
        // Removes the last two characters of the joined text when it is longer than two; a result
        // of two characters or fewer is returned unchanged.
        if (result.length > 2) {
            result.delete(result.length - 2, result.length)
        }
        return result.toString()
    }

    private fun hideKeyboard() {
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    val sendDataPath = "/senddata"

    val registerDataHolder = RegisterDataHolder


    /**
     * Shows the progress dialog, then sends on a fresh thread. The dialog cannot be cancelled by
     * the user, so it stays until code dismisses it; onDestroy is one place that does.
     */
    internal fun submitData() {
        showProgress()
        val thread = Thread(RegisterSendTask(this))
        thread.start()
    }

    /**
     * Clears the error state of every ElementWidget, so buildMessage reports only the current
     * validation.
     */
    private fun resetWidgets() {
        for (element in widgets) {
            if (element is ElementWidget) {
                element.clearError()
            }
        }
    }

    internal val nextStepHandler = NextStepHandler(this)
    internal val finishHandler = FinishHandler(this)

    /**
     * A var, so the result handler can be replaced; sendMessage posts to whichever handler is set.
     */
    internal var sendDataHandler: Handler = RegisterResultHandler(this)

    /**
     * Created lazily by showProgress and reused on later calls.
     */
    internal var progressDialog: ProgressDialog? = null
    var alertDialog: AlertDialog? = null

    /**
     * Builds the non-cancelable, indeterminate dialog once and shows it on every call.
     */
    private fun showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT)
            progressDialog!!.setMessage("Пожалуйста подождите...")
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
        }
        progressDialog?.show()
    }



    /**
     * If frmRegisterInfo is already in the task, CLEAR_TOP closes the activities above it, this
     * step among them.
     */
    internal fun openInfoActivity() {
        val intent = Intent(this, frmRegisterInfo::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Returns the message of the first holder error whose id matches, or null; the message becomes
     * the widget's remark.
     */
    private fun findErrorMessage(id: String): String? {
        for (element in registerDataHolder.errors) {
            if (element.id.equals(id)) {
                return element.msg
            }
        }
        return null
    }

    /**
     * Wraps obj in a registerErrorWhat message for sendDataHandler. handleMessage then runs on the
     * handler's looper thread, not on the caller's thread.
     */
    internal fun sendMessage(obj: Any) {
        val msg = sendDataHandler.obtainMessage(registerErrorWhat, obj)
        msg.sendToTarget()
    }


    /**
     * Same pattern as submitData: the progress dialog comes first, then SaveAndNavigateTask runs
     * with the chosen action on a new thread.
     */
    fun runAction(action: NavAction) {
        showProgress()
        val thread = Thread(SaveAndNavigateTask(this, action))
        thread.start()
    }

    /**
     * Posts json as UTF-8 JSON and returns the response body text, blocking until the server
     * answers. It must run off the main thread, where Android rejects network calls. Any
     * exception, a bad URL included, gives an empty string, and so does a response with no body,
     * so callers cannot tell a failure from an empty reply.
     */
    internal fun postJson(url: String, json: String): String {
        try {
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

            val body = RequestBody.create(JSON, json)

            val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .build()

            var result = ""

            val client = frmRegisterInfo.createHttpClient()
            val response = client.newCall(request).execute()
            // use closes the response even if reading the body throws.
            response.use {
                val body1 = it.body
                if (body1 != null) {
                    result = body1.string()
                }
            }
            return result
        } catch (e: Exception) {
            return ""
        }
    }

    /** Keeps the server's field errors for the remarks and opens the info screen. */
    internal fun sendErrors(errors: List<RegisterError>) {
        // Stored before the message is sent, so a screen built afterwards finds the remarks
        // through findErrorMessage.
        registerDataHolder.errors = errors
        sendMessage(errors)
    }

    /**
     * Picks the EditText id that each text widget type uses, focuses that field with the cursor at
     * the end and asks for the keyboard. Any other widget, such as a checkbox or a photo, hides
     * the keyboard instead.
     */
    private fun focusInput(element: View) {
        if (element is InputWidget) {
            val input = element.findViewById<EditText>(ViewIds.edInput)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else if (element is PhoneNumberWidget) {
            val input = element.findViewById<EditText>(ViewIds.edInput)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else if (element is VehicleNumWidget) {
            val input = element.findViewById<EditText>(ViewIds.edAutoNum)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else if (element is VinInputWidget) {
            val input = element.findViewById<EditText>(ViewIds.edVin)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else if (element is EmailInputWidget) {
            val input = element.findViewById<EditText>(ViewIds.edEmail)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else if (element is NumberWidget) {
            val input = element.findViewById<EditText>(ViewIds.edInput)
            input.requestFocus()
            input.setSelection(input.text.length)
            showKeyboard(input)
        } else {
            hideKeyboard()
        }
    }

    private fun showKeyboard(element: EditText) {
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is a soft request that the system may decline.
        inputManager.showSoftInput(element, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Linear search; when ids repeat, the first matching entry wins.
     */
    private fun findElementData(elements: List<ElementData>, id: String): ElementData? {
        for (elementData in elements) {
            if (elementData.id.equals(id)) {
                return elementData
            }
        }
        return null
    }

    /**
     * Re-reads the image just placed in the ImageView, encodes it as JPEG at quality 100 and
     * passes it through scaleImage twice. A 4000x3000 photo becomes 2048x1536 at quality 70 in the
     * first pass. The second pass finds it within bounds and only recompresses it at quality 70.
     * The result is decoded and shown through the widget.
     */
    private fun updatePhoto(imageWidget: LoadPhotoWidget) {

        val imageView = imageWidget.findViewById<ImageView>(ViewIds.ivImage)
        var b = encodeImage(imageView)
        b = scaleImage(b)
        b = scaleImage(b)
        val bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
        // Width and height are the bitmap's own, so the size does not change.
        val bitmapImage: Bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false)
        imageWidget.showBitmap(bitmapImage)
    }

    /**
     * The cast expects the view's drawable to be a BitmapDrawable.
     */
    private fun encodeImage(imageView: ImageView): ByteArray {
        val bitmap: Bitmap = (imageView.drawable as BitmapDrawable).bitmap
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Fits a decoded image into 2048x1536 for landscape, or 1536x2048 for portrait and square
     * images, keeping the aspect ratio, and re-encodes it as JPEG at quality 70. An image already
     * within bounds keeps its size but is still recompressed. Data that cannot be decoded is
     * logged and returned untouched.
     */
    private fun scaleImage(data: ByteArray): ByteArray {
        val originalBitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)

        val originalWidth = if (originalBitmap == null) {
            logger.error("BitmapFactory.decodeByteArray failed !")
            return data;
        } else {
            originalBitmap.width
        }
        val originalHeight = originalBitmap.height

        val boundWidth = 2048
        val boundHeight = 1536
        var boundWidth1 = 0;
        var boundHeight1 = 0;
        // Square images fall into the portrait branch: 2000x2000 becomes 1536x1536.
        if (originalWidth > originalHeight) {

            if (originalWidth > boundWidth) {
                boundHeight1 = (originalHeight * (boundWidth.toFloat() / originalWidth)).toInt()
                boundWidth1 = boundWidth
            } else if (originalHeight > boundHeight) {
                boundWidth1 = (originalWidth * (boundHeight.toFloat() / originalHeight)).toInt()
                boundHeight1 = boundHeight
            } else {
                boundWidth1 = originalWidth
                boundHeight1 = originalHeight
            }

        } else {
            // The portrait bounds swap the limits: 3000x4000 exceeds width 1536, giving height
            // 4000 * 1536 / 3000 = 2048 and width 1536.
            if (originalWidth > boundHeight) {
                boundHeight1 = (originalHeight * (boundHeight.toFloat() / originalWidth)).toInt()
                boundWidth1 = boundHeight
            } else if (originalHeight > boundWidth) {
                boundWidth1 = (originalWidth * (boundWidth.toFloat() / originalHeight)).toInt()
                boundHeight1 = boundWidth
            } else {
                boundWidth1 = originalWidth
                boundHeight1 = originalHeight
            }
        }

        // Both factors are 1 for an image already within bounds.
        val scaleWidth = boundWidth1.toFloat() / originalWidth
        val scaleHeight = boundHeight1.toFloat() / originalHeight
// Create a matrix for the scaling and add the scaling data
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

// Create the scaled bitmap
        val scaledBitmap: Bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, false)

        val baos1 = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos1)
        return baos1.toByteArray()
    }

}

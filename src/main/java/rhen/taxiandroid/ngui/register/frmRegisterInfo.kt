/*
 * Shows the state of a registration request held on the server and lets the driver reopen the form
 * when the request needs correction. Each resume starts a background status request and, if
 * register data is stored, a form-description load. Worker threads report back through two
 * handlers, using what 200 for a status and 201 for an error message. StatusHandler maps the
 * server code to a view state from 2 to 5 and refreshes the labels. Both handlers show errors as a
 * toast and close the shared progress dialog. finishRequested, set when the edit form is opened,
 * makes the next onStart close this activity unless onNewIntent clears it first.
 */
package rhen.taxiandroid.ngui.register

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.frmregistrinfo.*
import lime.taxi.driver.id175.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.register.RegisterDataHolder
import rhen.taxiandroid.register.result.RegisterData
import rhen.taxiandroid.register.result.RegisterError
import rhen.taxiandroid.register.result.RegisterStatus
import rhen.taxiandroid.system.TaxiSettings

/**
 * Форма контроля прохождения регистрации
 */
class frmRegisterInfo : Activity() {
    /**
     * Created lazily and shared by the status and description requests.
     */
    private var progressDialog: ProgressDialog? = null
    private var finishRequested: Boolean = false
    lateinit var settings: TaxiSettings
    internal val interfaceDescrPath = "/getinterfacedescr"
    private val statusPath = "/getstatus"
    /**
     * Used only inside updateStatusView, which runs on the main thread from onCreate or
     * StatusHandler.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm")
    /**
     * Both handlers are created while the activity is constructed on the main thread, so the
     * no-argument Handler() binds them to its looper; messages posted from worker threads are
     * handled there.
     */
    private val statusHandler = StatusHandler(this)
    internal val interfaceHandler: Handler = ErrorHandler(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmregistrinfo)
        settings = TaxiSettings(this)
        // начальное состояние до получения статуса
        updateStatusView(1, null)
        btnChange.setOnClickListener(SaveRegisterInfoClickListener(this))
        btnCancel.setOnClickListener(FinishClickListener(this))
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving the activity window.
        progressDialog?.dismiss()
    }

    /** Сброс признака закрытия при повторном открытии активности */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        finishRequested = false
    }

    public override fun onResume() {
        super.onResume()
        // Runs on every resume. The status is fetched again, and for any stored register data the
        // form description is loaded again and the data copied into the holder. Both requests
        // share one progress dialog.
        requestStatus()
        // When getRegisterData returns null, the description load is skipped and only the status
        // request runs.
        settings.getRegisterData()?.let {
            loadInterfaceDescription(it)
            RegisterDataHolder.registerData = it
        }
    }

    public override fun onStart() {
        TaxiApplication.getInstance().tracker.trackScreenView(this)
        super.onStart()
        // openRegisterStep sets the flag rather than finishing, so coming back to this activity
        // after the edit form closes it here.
        if (finishRequested) finish()
    }

    /**
     * Показ диалога ожидания
     */
    private fun showProgressDialog() {
        // Because the dialog is not cancelable, it stays up until a handler or onDestroy dismisses
        // it. The first handler message to arrive closes it, even if the other request is still
        // running.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT).apply {
                setMessage("Пожалуйста подождите...")
                isIndeterminate = true
                setCancelable(false)
            }
        }
        progressDialog?.show()
    }

    /**
     * Отправка сообщения об ошибке
     */
    internal fun sendDescrError(msg: String) {
        // 201 - код ошибки
        interfaceHandler.obtainMessage(201, msg).sendToTarget()
    }

    /**
     * Отправка сообщения об ошибке
     */
    internal fun sendStatusError(msg: String) {
        // Goes to StatusHandler rather than ErrorHandler; both show the toast and close the
        // progress dialog.
        statusHandler.obtainMessage(201, msg).sendToTarget()
    }

    /**
     * Получить текущий статус регистрации с сервера
     */
    fun fetchStatus(requestId: String): String? {
        // Builds register_url + statusPath with a requestid query parameter. toHttpUrlOrNull gives
        // null for a malformed base URL, and then no request is made and null is returned.
        val url = (resources.getString(R.string.register_url) + statusPath)
                .toHttpUrlOrNull()
                ?.newBuilder()?.addQueryParameter("requestid", requestId)
                ?.build()

        url?.let {
            val request = Request.Builder()
                    .url(it)
                    .build()
            // execute() blocks and throws IOException on network failure, so callers must run off
            // the main thread; use closes the response, and a missing body yields null.
            return createHttpClient()
                    .newCall(request)
                    .execute().use { response ->
                        response.body?.string()
                    }
        }

        return null
    }

    /**
    * Отправка полученного статуса регистрации
    */
    internal fun sendStatusOk(status: RegisterStatus) {
        // 200 - код успешного ответа
        statusHandler.obtainMessage(200, status).sendToTarget()
    }

    /**
     * Запрос для получения статуса прохождения регистрации
     */
    private fun requestStatus() {
        showProgressDialog()
        Thread(StatusRequestTask(this)).start()
    }


    private fun loadInterfaceDescription(data: RegisterData) {
        showProgressDialog()
        Thread(LoadInterfaceDescriptionTask(this, data)).start()
    }

    /**
     * Получить тело ответа по указанному адресу
     */
    fun fetchBody(url: String): String? {
        //Create request for remote resource.
        val request = Request.Builder()
                .url(url)
                .build()

        //Execute the request and retrieve the response.
        createHttpClient()
                .newCall(request).execute().use { response ->
                    //Retrieve the response as a String.
                    return response.body?.string()
                }
    }

    /**
     * Переключиться на отображение формы регистрации с возможностью редактирования
     */
    fun openRegisterStep() {
        // The edit form always starts at step 1. This activity is only marked to finish at its
        // next onStart rather than closed here.
        val bundle = Bundle()
        bundle.putInt("param_current_step", 1)
        val intent = Intent(this, frmRegister::class.java).putExtras(bundle)
        startActivity(intent)
        finishRequested = true
    }

    /**
     * Склейка ошибок
     */
    private fun joinErrors(errors: List<RegisterError>): String {
        // Messages are joined with ", ": errors "A" and "B" give "A, B", and an empty list gives
        // an empty string.
        val buffer = StringBuffer()
        errors.forEach {
            if (buffer.isNotEmpty()) {
                buffer.append(", ")
            }

            buffer.append(it.msg)
        }

        return buffer.toString()
    }

    /**
     * Обновить представление исходя из статуса регистрации
     */
    private fun updateStatusView(status: Int, data: RegisterStatus?) {
        // State 1 is the placeholder shown before any response, and 2 to 5 come from
        // StatusHandler. Only 3, partial rejection, shows btnChange so the data can be edited. Any
        // other value changes nothing but the date line.
        when(status) {
            // начальное состояние
            1 -> {
                scrollView.visibility = View.INVISIBLE
                btnChange.visibility = View.GONE
            }
            // отклонена полностью
            4 -> {
                scrollView.visibility = View.VISIBLE
                llRejected.visibility = View.VISIBLE
                tvStatus.text = "Статус: отклонена полностью"
                if (data != null) tvRejectedInfo.text = joinErrors(data.errors)
                btnChange.visibility = View.GONE
            }
            // частично отклонена
            3 -> {
                scrollView.visibility = View.VISIBLE
                llRejected.visibility = View.VISIBLE
                tvStatus.text = "Статус: частично отклонена"
                if (data != null) tvRejectedInfo.text = joinErrors(data.errors)
                btnChange.visibility = View.VISIBLE
            }
            // успешно
            5 -> {
                scrollView.visibility = View.VISIBLE
                llRejected.visibility = View.GONE
                tvStatus.text = "Статус: успешно"
                btnChange.visibility = View.GONE
            }
            // на рассмотрении
            2 -> {
                scrollView.visibility = View.VISIBLE
                llRejected.visibility = View.GONE
                tvStatus.text = "Статус: на рассмотрении"
                btnChange.visibility = View.GONE
            }
        }

        // The date line appears only once a status has arrived; the initial call passes null and
        // hides it.
        if (data != null) {
            tvDate.visibility = View.VISIBLE
            tvDate.text = "Зарегистрирована:" + dateFormat.format(data.date)
        } else {
            tvDate.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Создание HTTP-клиента с таймаутами соединения, записи и чтения
         */
        fun createHttpClient(): OkHttpClient {
            // A new client is built on every call, with a 180 s connect timeout and 60 s write and
            // read timeouts.
            return OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
        }

        /**
         * Обработчик случаев ошибки
         */
        private class ErrorHandler(info: frmRegisterInfo) : Handler() {
            /**
             * Holding the activity weakly lets it be collected while messages are still queued; a
             * message that arrives after that is dropped.
             */
            private val activityRef: WeakReference<frmRegisterInfo> = WeakReference(info)

            override fun handleMessage(msg: Message) {
                activityRef.get()?.let {
                    // Any what other than 201 only closes the progress dialog.
                    if (msg.what == 201) Toast.makeText(it, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                    it.progressDialog?.dismiss()
                }
            }
        }

        /**
         * Обработчик для статуса регистрации
         */
        private class StatusHandler(info: frmRegisterInfo) : Handler() {
            private val activityRef: WeakReference<frmRegisterInfo> = WeakReference(info)

            override fun handleMessage(msg: Message) {
                activityRef.get()?.let {
                    if (msg.what == 201) Toast.makeText(it, msg.obj.toString(), Toast.LENGTH_SHORT).show()
                    if (msg.what == 200) {
                        val status = msg.obj as RegisterStatus
                        // код статуса с сервера -> состояние представления
                        when (status.code) {
                            RegisterStatus.STATUS_CODE_IN_PROCESS -> it.updateStatusView(2, status)
                            RegisterStatus.STATUS_CODE_NEED_CORRECTION -> {
                                RegisterDataHolder.errors = status.errors
                                it.updateStatusView(3, status)
                            }
                            RegisterStatus.STATUS_CODE_REJECTED_FULL -> it.updateStatusView(4, status)
                            RegisterStatus.STATUS_CODE_SUCCESS -> it.updateStatusView(5, status)
                        }
                    }
                    it.progressDialog?.dismiss()
                }
            }
        }
    }
}

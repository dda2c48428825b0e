package rhen.taxiandroid

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rhen.taxiandroid.ngui.frmWelcome

/** Starts the app in Robolectric, its host here: TaxiApplication, then the launcher frmWelcome; prints the screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("== ${RuntimeEnvironment.getApplication().javaClass.name}")
        val welcome = Robolectric.buildActivity(frmWelcome::class.java).setup().get()
        println("== ${welcome.javaClass.simpleName}")
        screenTexts(welcome.window.decorView).forEach { println(it) }
    }

    companion object {
        /** The visible text of a view tree: one line per TextView, Button, CheckBox or field (its hint when empty). */
        fun screenTexts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { screenTexts(v.getChildAt(it)) }
            v is EditText -> listOf("EditText: [${v.text.ifEmpty { v.hint ?: "" }}]")
            v is TextView -> listOf("${v.javaClass.simpleName}: ${v.text}")
            else -> emptyList()
        }
    }
}

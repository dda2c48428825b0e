/*
 * Adapts a Kotlin no-argument function to Runnable, invoking it once per run.
 */
package rhen.taxiandroid.ngui

internal class FunctionRunnable constructor(private val function: kotlin.jvm.functions.Function0<Unit>) : Runnable {

    override fun run() {
        function.invoke()
    }
}

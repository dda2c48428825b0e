/*
 * Wraps a BaseActivity as a zero-argument function object whose invoke calls that activity's
 * checkPendingState. It also reports a name, an owner class and a JVM signature so Kotlin
 * reflection can describe the reference.
 */
package rhen.taxiandroid.ngui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to BaseActivity.checkPendingState
internal class CheckPendingStateReference constructor(receiver: BaseActivity) : FunctionReference(0, receiver), Function0<Any?> {
    override fun invoke() {
        (receiver as BaseActivity).checkPendingState()
    }

    override val name: String
        get() = "checkPendingState"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BaseActivity::class.java)
    }

    override fun getSignature(): String {
        return "checkPendingState()V"
    }
}

/*
 * Supplies the Session singleton; the !! throws if Session.getInstance returns null.
 */
package rhen.taxiandroid.ngui

import rhen.taxiandroid.comm.Session

internal object SessionProvider : kotlin.jvm.functions.Function0<Session> {
    override fun invoke(): Session {
        return Session.getInstance()!!
    }
}

/*
 * Keeps registration state for the whole process in one object: the interface description, which
 * must be assigned before it is read, the collected answers under a random 30-character request
 * id, and the last error list.
 */
package rhen.taxiandroid.register

import java.util.Random
import rhen.taxiandroid.register.result.RegisterData
import rhen.taxiandroid.register.result.RegisterError
import rhen.taxiandroid.register.result.RegisterInterfaceDescription

object RegisterDataHolder {

    lateinit var registerInterfaceDescription: RegisterInterfaceDescription

    private fun generatedString():String {
        val rand: Random = Random()
        val sb = StringBuilder(30)
        for (i in 0..29) { // 30 - длина генерируемой строки
            // Coin flip: nextFloat times 26 picks 'a' to 'z', otherwise a digit from 0 to 9.
            if (rand.nextBoolean()) (('a'.toInt() + (rand.nextFloat() * ('z'.toInt() - 'a'.toInt() + 1)).toInt()).toChar()).also { sb.append(it) }
            else rand.nextInt(10).also { sb.append(it) }
        }
        return sb.toString()
    }

    var registerData = RegisterData(generatedString(), ArrayList())

    var errors : List<RegisterError> = ArrayList()

    /**
     * Empties the answers but keeps the same request id.
     */
    fun clean(){
        registerData.elements.clear()
    }
}

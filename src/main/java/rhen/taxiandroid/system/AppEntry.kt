/*
 * Immutable record of a package name, display title, icon Drawable and integer type.
 */
package rhen.taxiandroid.system

import android.graphics.drawable.Drawable

class AppEntry(val packageName: String, val title: String, val icon: Drawable, val type: Int) {

    companion object
}

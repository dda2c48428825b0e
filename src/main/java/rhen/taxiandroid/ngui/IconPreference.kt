/*
 * Preference inflated from XML attributes, adding nothing to the base Preference.
 */
package rhen.taxiandroid.ngui

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet

class IconPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs)

/*
 * Describes one main menu item by numeric id, title, image resource and enabled flag. The MENUREC_
 * constants give the ids 1 to 15. Being Serializable, it can be put in a Bundle or Intent extra.
 */
package rhen.taxiandroid.system

import java.io.Serializable

data class MainMenuRec(
    val id: Int,
    val title: String,
    val imageResId: Int,
    val enabled: Boolean
) : Serializable {
    companion object {
        const val MENUREC_MESSAGE = 1
        const val MENUREC_PREDVAR_LIST = 2
        const val MENUREC_TAXOMETER = 3
        const val MENUREC_MAP = 4
        const val MENUREC_BANKCARD = 5
        const val MENUREC_PHOTOSHOOT = 6
        const val MENUREC_EXIT = 7
        const val MENUREC_INFO = 8
        const val MENUREC_FREEORDERS_SOUND = 9
        const val MENUREC_THEME_MODE = 10
        const val MENUREC_HISTORY = 11
        const val MENUREC_ALARM = 12
        const val MENUREC_MEETORDER_RECEIVE = 13
        const val MENUREC_PREDVARORDER_RECEIVE = 14
        const val MENUREC_CURRENT_DISTRICT = 15
    }
}

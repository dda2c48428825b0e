/*
 * Copies the data of each ElementWidget into the holder's element list, overwriting the entry with
 * a matching id or appending a new one, and then optionally signals one of the owner's handlers to
 * change step.
 */
package rhen.taxiandroid.ngui.register

import android.os.Message
import rhen.taxiandroid.ngui.register.widget.ElementWidget

/** Сохранение данных элементов формы и переход между шагами */
internal class SaveAndNavigateTask(private val owner: frmRegister, private val action: NavAction) : Runnable {

    override fun run() {
        for (child in owner.widgets) {
            if (child is ElementWidget) {
                var hasId = false
                // Linear search by id: the first match is overwritten and the loop stops, so later
                // entries with the same id stay unchanged.
                for (data in owner.registerDataHolder.registerData.elements) {
                    if (data.id == child.getData().id) {
                        data.data = child.getData().data
                        hasId = true
                        break
                    }
                }

                // A widget whose id is not yet stored has its getData() result appended, so the
                // list grows by one.
                if (!hasId) {
                    owner.registerDataHolder.registerData.elements.add(child.getData())
                }
            }
        }

        // After saving, NEXT signals nextStepHandler and BACK signals finishHandler. NONE sends
        // nothing.
        when (action) {
            NavAction.NEXT -> owner.nextStepHandler.sendMessage(Message())
            NavAction.BACK -> owner.finishHandler.sendMessage(Message())
            else -> {}
        }
    }

}

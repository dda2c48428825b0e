/*
 * Click listener that closes the address-choosing screen by calling finish on the screen it was
 * given at construction.
 */
package rhen.taxiandroid.ngui;

import android.view.View;

/**
 * Обработчик отмены
 */
final class ChooseAddressCancelListener implements View.OnClickListener {
    final frmChooseAddress screen;

    ChooseAddressCancelListener(frmChooseAddress screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        this.screen.finish();
    }
}

/*
 * Shared listener for dialog buttons that need a handler but no action; its onClick body is empty.
 */
package rhen.taxiandroid.ngui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

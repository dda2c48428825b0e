/*
 * Thread whose run calls syncPackageState on its frmTemp, so that work runs off the thread that
 * starts it.
 */
package rhen.taxiandroid.ngui;

public final class TempThread extends Thread {
    final frmTemp temp;

    TempThread(frmTemp temp) {
        this.temp = temp;
    }

    @Override
    public void run() {
        this.temp.syncPackageState();
    }
}

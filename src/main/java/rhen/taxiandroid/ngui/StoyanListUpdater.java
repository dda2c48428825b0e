/*
 * UI-thread refresh for frmStoyanList. It loads the session's current stoyans and state storage
 * into the grid adapter, tells the grid the data changed, then refreshes the status bar.
 */
package rhen.taxiandroid.ngui;

final class StoyanListUpdater implements Runnable {
    final StoyanListTimerTask owner;

    StoyanListUpdater(StoyanListTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        frmStoyanList.StoyanGridAdapter adapter = frmStoyanList.getGridAdapter(this.owner.list);
        adapter.setStoyans(this.owner.list.getSession().getStoyans());
        adapter.setStateStorage(this.owner.list.getSession().getStateStorage());
        // Without this call, the grid keeps showing the old rows even though the adapter holds the
        // new data.
        adapter.notifyDataSetChanged();
        frmStoyanList.getStatusBar(this.owner.list).refresh();
    }
}

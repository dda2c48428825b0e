/*
 * List item listener that passes only the clicked row's position to the owning order list screen's
 * onItemPicked; the clicked view and row id are ignored.
 */
package rhen.taxiandroid.ngui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Слушатель click-события для элементов списка
 */
final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final BaseOrderListActivity owner;

    ItemClickHandler(BaseOrderListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        this.owner.onItemPicked(position);
    }
}

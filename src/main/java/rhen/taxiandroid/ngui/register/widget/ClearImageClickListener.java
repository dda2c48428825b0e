/*
 * Clicking returns a LoadPhotoWidget to its no-photo look. It sets the photo state to false, drops
 * the stored bitmap through the companion, and restores the black rounded background.
 */
package rhen.taxiandroid.ngui.register.widget;

import android.view.View;
import android.widget.ImageView;

import lime.taxi.driver.id175.R;
import rhen.taxiandroid.ngui.ViewIds;

final class ClearImageClickListener implements View.OnClickListener
{
    final LoadPhotoWidget holder;

    ClearImageClickListener(final LoadPhotoWidget holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v)
    {
        this.holder.setPhotoState(false);
        ImageView imageView = (ImageView) this.holder.findViewById(ViewIds.ivImage);
        LoadPhotoWidget.Companion.setBitmap(this.holder, null);
        imageView.setBackgroundResource(R.drawable.roundrect_black);
        // Resource id 0 leaves the ImageView with no drawable.
        imageView.setImageResource(0);
    }
}

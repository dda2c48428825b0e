package rhen.taxiandroid.ngui

import android.view.View
import android.widget.CheckBox

internal class NewsCheckListener(private val news: frmNews) : View.OnClickListener {
	override fun onClick(v: View?) {
		// The click arrives after the checkbox toggles, so isChecked holds the new state for the
		// current item.
		if ((v as CheckBox).isChecked) {
			this.news.getNewsList().check(this.news.getNewsList().getCurrent())
		} else {
			this.news.getNewsList().uncheck(this.news.getNewsList().getCurrent())
		}
	}
}

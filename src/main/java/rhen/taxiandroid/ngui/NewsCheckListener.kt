/*
 * Checking the box marks the current breaking-news id as viewed in prefs, and unchecking marks it
 * unviewed. The clicked view must be a CheckBox.
 */
package rhen.taxiandroid.ngui

import android.view.View
import android.widget.CheckBox

internal class NewsCheckListener(private val news: frmNews) : View.OnClickListener {
	override fun onClick(v: View?) {
		if ((v as CheckBox).isChecked) {
			this.news.prefs.markBreakingNewsViewed(this.news.prefs.breakingNewsId)
		} else {
			this.news.prefs.markBreakingNewsUnviewed(this.news.prefs.breakingNewsId)
		}
	}
}

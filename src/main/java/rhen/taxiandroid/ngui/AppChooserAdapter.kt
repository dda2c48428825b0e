/*
 * Builds and drives a chooser of map and navigation apps. buildAdapter asks the package manager
 * which apps are installed and fills an AppChooserAdapter with AppEntry items tagged type 1, 2 or
 * 3, which the adapter shows as icon-and-title rows. navigateWithChooser either launches a
 * remembered or single entry directly or shows a dialog list whose taps go to
 * AppChooserItemListener. Both paths end in launchNavigation, which builds an intent for the given
 * coordinates according to the entry's type. The remembered package lives in TaxiSettings and is
 * shared by navigateWithChooser and the listener.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import lime.taxi.driver.id175.R
import rhen.taxiandroid.comm.Session
import rhen.taxiandroid.system.AppEntry
import rhen.taxiandroid.system.TaxiSettings

class AppChooserAdapter(private val activity: Activity) :
	BaseAdapter() {
	/**
	 * Replaced as a whole by buildAdapter through the private setter. Entries keep the order in
	 * which they were added: type 1, then type 2, then type 3.
	 */
	var apps: MutableList<AppEntry> =
		ArrayList<AppEntry>()
		private set

	override fun getCount(): Int {
		return apps.size
	}

	override fun getItem(i: Int): AppEntry = apps[i]

	/**
	 * Linear search that returns the first entry whose package matches, or null when none does.
	 */
	fun findAppByPackage(packName: String): AppEntry? {
		for (e in apps) {
			if (e.packageName == packName) return e
		}
		return null
	}

	override fun getItemId(i: Int): Long = 0

	/**
	 * Reuses convertView when one is given and inflates the row layout only otherwise. Each call
	 * rebinds the icon and title from the entry at position.
	 */
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view = convertView
		if (view == null) {
			val inflater =
				activity.layoutInflater
			val rootView: View =
				inflater.inflate(R.layout.geoappitem, null)
			view = rootView
		}
		val app = getItem(position)
		val icon =
			view.findViewById<ImageView>(R.id.img)
		icon.setImageDrawable(app.icon)
		val title =
			view.findViewById<TextView>(R.id.textView)
		title.setText(app.title)
		return view
	}

	/**
	 * Stateless helpers. Each function takes the Activity or Context it needs as an argument.
	 */
	companion object NavigationLauncher {
		/**
		 * 1 - обыкновенное приложение
		 * 2 - Навител
		 * 3 - Яндекс.Навигатор
		 */
		fun buildAdapter(act: Activity, session: Session?): AppChooserAdapter {
			// Without a session the query URI is built from zero coordinates and an empty label.
			// The URI only decides which apps answer geo URIs; it is not used to navigate.
			val sfrom = if (session == null) ""
            else session.clientState.orderRecord.from
			val dlat = if (session == null) 0
            else session.clientState.orderRecord.latitude
			val dlon = if (session == null) 0
            else session.clientState.orderRecord.longitude
			val url =
				"geo:" + dlat + "," + dlon
			// Example: latitude 55.7, longitude 37.6 and from "A" give geo:55.7,37.6?q= followed
			// by the text 55.7,37.6(A) percent-encoded.
			val uri =
				Uri.parse(
					url + "?q=" + Uri.encode(
						dlat.toString() + "," + dlon + "(" + sfrom + ")"
					)
				)
			val mapIntent = Intent(Intent.ACTION_VIEW)
			mapIntent.setData(uri)
			val packageManager =
				act.packageManager
			// Every activity answering a geo ACTION_VIEW becomes a type 1 entry, except the
			// packages skipped below. The two packages in the first check are added as type 2 in
			// the next block and the one in the second check as type 3, so skipping them here
			// keeps each from being listed twice.
			val apps =
				packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY)
			val list: MutableList<AppEntry> =
				ArrayList<AppEntry>()
			run {
				if (apps != null) {
					if (apps.size > 0) {
						for (res in apps) {
							if (res.activityInfo.packageName == "com.navitel" || res.activityInfo.packageName == "com.navitelnavigator") {
								continue
							}
							if (res.activityInfo.packageName == "ru.yandex.yandexnavi") {
								continue
							}
							if (res.activityInfo.packageName == "com.ubercab") {
								continue
							}
							val m1 =
								AppEntry(
									res.activityInfo.packageName,
									res.loadLabel(packageManager)
										.toString(),
									res.loadIcon(packageManager),
									1
								)
							list.add(m1)
						}
					}
				}
			}
			run {
				// At most one type 2 entry is added, and the first package name is tried before
				// the second.
				var res = getPackageInfoOrNull("com.navitel", act)
				if (res == null) res = getPackageInfoOrNull("com.navitelnavigator", act)
				if (res != null) {
					val m1 =
						AppEntry(
							res.packageName,
							res.applicationInfo.loadLabel(packageManager)
								.toString(),
							res.applicationInfo.loadIcon(packageManager),
							2
						)
					list.add(m1)
				}
			}
			// Яндекс.Навигатор
			// Build the intent
			run {
				val callIntent = Intent(
					"ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP"
				)
				callIntent.setPackage("ru.yandex.yandexnavi")
				// Type 3 entries come only from activities of that single package that accept the
				// route-building action, so nothing is added when it is not installed.
				val yapps =
					packageManager.queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY)
				if (yapps != null) {
					if (yapps.size > 0) {
						for (res in yapps) {
							val m1 =
								AppEntry(
									res.activityInfo.packageName,
									res.loadLabel(packageManager)
										.toString(),
									res.loadIcon(packageManager),
									3
								)
							list.add(m1)
						}
					}
				}
			}

			val adapter =
				AppChooserAdapter(act)
			adapter.apps = list
			return adapter
		}

		fun getPackageInfoOrNull(packagename: String, context: Context): PackageInfo? {
			val packageManager = context.packageManager
			try {
				val info = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
				return info
			} catch (e: PackageManager.NameNotFoundException) {
				// not installed
			}

			return null
		}


		fun navigateWithChooser(
			act: Activity,
			adapter: AppChooserAdapter?,
			prefs: TaxiSettings,
			label: String,
			lat: Double,
			lon: Double,
			finishAfter: Boolean,
			buildRoute: Boolean
		) {
			// A missing or empty list shows a toast and launches nothing.
			if (adapter == null || adapter.apps.size == 0) {
				Toast.makeText(
					act,
					"Не установлено ни одной программы карт или навигации",
					Toast.LENGTH_SHORT
				).show()
				return
			}
			// With exactly one entry, that entry is used whatever the saved package is. Otherwise
			// the entry matching a non-empty saved package is used, and a saved package with no
			// match is cleared so the dialog can store a new one. An empty saved package with two
			// or more entries always leads to the dialog.
			var app: AppEntry?
			if ("" != prefs.getMapAppPackage() || adapter.apps.size == 1) {
				app = null
				for (e in adapter.apps) {
					if (e.packageName == prefs.getMapAppPackage() || adapter.apps.size == 1) app = e
				}
				if (app == null) prefs.setMapAppPackage(null)
			} else {
				app = null
			}
			if (app == null) {
				val dialog =
					Dialog(act)
				dialog.setContentView(R.layout.dialogchooser)
				dialog.setTitle("Выберите программу")
				val lv =
					dialog.findViewById<ListView>(R.id.listView)
				lv.adapter = adapter
				// The listener carries every launch argument, so a tap can call launchNavigation
				// directly once the dialog is closed.
				lv.onItemClickListener = AppChooserItemListener(
					adapter, dialog, prefs, act,
					label, lat, lon, finishAfter, buildRoute
				)
				dialog.show()
			} else {
				launchNavigation(act, app, label, lat, lon, finishAfter, buildRoute)
			}
		}

		fun launchNavigation(
			act: Activity,
			app: AppEntry,
			label: String,
			lat: Double,
			lon: Double,
			finishAfter: Boolean,
			buildRoute: Boolean
		) {
			val packageManager =
				act.packageManager
			// Coordinates count as missing when either one equals 0.0. In that case the app is
			// just opened through its launch intent and gets no location.
			if (app.type == 1) {
				if (lat != 0.0 && lon != 0.0) {
					val encLabel =
						Uri.encode("$lat,$lon($label)")
					val url: String
					// Route mode switches to the navigation URI only for packages whose name
					// contains the matched substring. Every other type 1 app gets a labelled geo
					// URI: for example, lat 55.7, lon 37.6 and label B give geo:55.7,37.6?q= with
					// the text 55.7,37.6(B) percent-encoded.
					if (buildRoute && app.packageName.contains("google")) {
						url = "google.navigation:q=$lat,$lon"
					} else {
						url = "geo:$lat,$lon?q=$encLabel"
					}
					val intent2 = Intent(Intent.ACTION_VIEW)
						.setPackage(app.packageName)
					intent2.setData(Uri.parse(url))
					act.startActivity(intent2)
				} else {
					val intent2 =
						packageManager
							.getLaunchIntentForPackage(app.packageName)
					act.startActivity(intent2)
				}
			} else if (app.type == 2) // Навител
			{
				// With coordinates, the intent is fixed to the first package name; only the case
				// without coordinates falls back to the second package.
				if (lat != 0.0 && lon != 0.0) {
					// Any exception from startActivity only shows a toast here, so the caller still
					// reaches finishAfter.
					try {
						val gmmIntentUri =
							Uri.parse("google.navigation:ll=$lat,$lon")
						val mapIntent = Intent(
							Intent.ACTION_VIEW,
							gmmIntentUri
						).setPackage("com.navitel")
						act.startActivity(mapIntent)
					} catch (e: Exception) {
						Toast.makeText(act, "Навител не установлен...", Toast.LENGTH_LONG).show()
					}
				} else {
					// Starts the explicit component of the first package, and that of the second
					// package if starting the first throws. A toast appears only when both fail.
					try {
						val intent3 = Intent()
						intent3.setComponent(
							ComponentName(
								"com.navitel",
								"com.navitel.Navitel"
							)
						)
						act.startActivity(intent3)
					} catch (e: Exception) {
						try {
							val intent4 = Intent()
							intent4.setComponent(
								ComponentName(
									"com.navitelnavigator",
									"com.navitelnavigator.Navitel"
								)
							)
							act.startActivity(intent4)
						} catch (e1: Exception) {
							Toast.makeText(act, "Навител не установлен...", Toast.LENGTH_LONG).show()
						}
					}
				}
			} else if (app.type == 3) // Яндекс.Навигатор
			{
				// Route mode sends lat_to and lon_to with the build-route action. Otherwise the
				// point is shown using lat, lon and zoom 13.
				val callIntent: Intent?
				if (lat == 0.0 || lon == 0.0) {
					callIntent = packageManager.getLaunchIntentForPackage(app.packageName)
				} else {
					if (buildRoute) {
						callIntent = Intent(
							"ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP"
						).setPackage(app.packageName)
							.putExtra("lat_to", lat)
							.putExtra("lon_to", lon)
					} else {
						callIntent = Intent(
							"ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP"
						).setPackage(app.packageName)
							.putExtra("lat", lat)
							.putExtra("lon", lon)
							.putExtra("zoom", 13)
					}
				}
				act.startActivity(callIntent)
			}
			// Runs for every type, including after a failed Navitel start.
			if (finishAfter) act.finish()
		}
	}
}

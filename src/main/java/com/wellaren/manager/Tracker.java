package com.wellaren.manager;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each screen and page
 * view.
 */
public final class Tracker {

	public void trackScreen(String name) {
		Log.i("Tracker", "screen " + name);
	}

	public void trackPageView(String guid) {
		Log.i("Tracker", "page view " + guid);
	}
}

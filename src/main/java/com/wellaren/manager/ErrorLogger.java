package com.wellaren.manager;

import android.util.Log;

/**
 * The app's one logger for caught exceptions.
 */
public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Throwable ex) {
		Log.e("ErrorLogger", ex.toString(), ex);
	}
}

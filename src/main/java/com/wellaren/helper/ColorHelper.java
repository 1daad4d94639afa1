package com.wellaren.helper;

import android.graphics.Color;

public final class ColorHelper {
	private ColorHelper() {
	}

	/** Color.WHITE for text or icons on a dark colour, Color.BLACK on a light one. */
	public static int getContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance < 128 ? Color.WHITE : Color.BLACK;
	}
}

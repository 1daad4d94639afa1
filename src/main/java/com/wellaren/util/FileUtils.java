package com.wellaren.util;

import android.content.Context;
import android.net.Uri;

import com.wellaren.manager.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * The path of a file Uri; any other Uri (a content Uri) is copied into the cache folder and
	 * that copy's path returned. Null when it can't be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return copy.getPath();
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}
}

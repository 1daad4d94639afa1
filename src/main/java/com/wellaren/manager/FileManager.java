/*
 * Builds download targets in three steps: createDownloadDirectory makes sure the folder exists,
 * getDownloadFileName picks a name, and getDownloadUri joins the two into a file Uri.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Where downloads go: the shared Downloads folder.
 */
public final class FileManager {

	public void createDownloadDirectory() {
		// mkdirs returns false when the folder already exists, and that result is ignored, so
		// repeated calls change nothing.
		getDownloadDirectory().mkdirs();
	}

	public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
		// URLUtil takes the URL first and the content disposition second, the reverse of this
		// method's parameters.
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDownloadUri(String fileName) {
		return Uri.fromFile(new File(getDownloadDirectory(), fileName));
	}

	private File getDownloadDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
}

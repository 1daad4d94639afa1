package com.wellaren.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daily.win.bettingtips.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	/**
	 * JUnit creates a new instance for each test, so this is read once per test.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can recreate the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebFragment fragment;
	private WebView webView;
	private WebViewClient client;

	private void open(long moduleId) {
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", moduleId)).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		webView = activity.findViewById(R.id.web);
		// Taking the client from the shadow lets tests call its callbacks as if the WebView had.
		client = shadowOf(webView).getWebViewClient();
	}

	private Menu menu() {
		// Invalidating and idling makes the menu's prepare step run again with the current load
		// state before items are read.
		activity.supportInvalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}

	/** Routes a link tapped on a loaded page; returns the activity it started. */
	private Intent route(String url) {
		// A load that finishes at the base URL first makes the link count as tapped on a loaded
		// page. route then asserts that the client takes over the URL.
		client.onPageFinished(webView, "http://wellaren_base");
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsTheModulesContent() {
		open(1);
		ShadowWebView page = shadowOf(webView);
		assertEquals("https://example.com/tips", page.getLastLoadedUrl());
		// The page request carries an Accept-Language header of en-US.
		assertEquals("en-US", page.getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertEquals("Daily Tips", activity.getSupportActionBar().getTitle());
		// Each page view is logged under the Tracker tag.
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals("page view 0f5e2c1a-tips")));
		// A received page title replaces the action bar title.
		page.getWebChromeClient().onReceivedTitle(webView, "Tips of the day");
		assertEquals("Tips of the day", activity.getSupportActionBar().getTitle());
		controller.recreate();
		// The WebView in the recreated activity is expected to have loaded no URL.
		assertNull(shadowOf((WebView) controller.get().findViewById(R.id.web)).getLastLoadedUrl());

		open(2);
		// Module 2 loads its content as data with the base URL rather than as a URL.
		assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("How to read a tip"));
		// Refresh is hidden for this inline content.
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
		// The page reaches the theme through the WellaRen JavaScript interface, which reports
		// LIGHT by default.
		assertEquals("LIGHT", ((WebFragment.JsBridge) shadowOf(webView).getJavascriptInterface("WellaRen")).getDisplayTheme());
	}

	@Test
	public void menuFollowsTheLoadAndTheTheme() {
		// The DARK theme value makes the menu use the dark cancel icon.
		app.themeManager.theme.PrimaryBgColor = "DARK";
		open(1);
		// While a page loads, cancel shows, and refresh and back hide.
		client.onPageStarted(webView, "https://example.com/tips", null);
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());

		client.onPageFinished(webView, "https://example.com/tips");
		// With canGoBack true, back shows after the load finishes; forward stays hidden because
		// the shadow reports no forward history.
		shadowOf(webView).setCanGoBack(true);
		menu = menu();
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_forward).isVisible());
	}

	@Test
	public void refreshAfterAnErrorReloadsTheContent() {
		open(1);
		// An error shows its description in a toast and loads an error page containing "Page not
		// found".
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "https://example.com/tips");
		assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Page not found"));
		// The first refresh after the error is expected to load the content without
		// WebView.reload, so the count stays 0; only the second calls reload.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void linksAreRoutedByScheme() {
		open(2);
		// A market link is handed on as ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, route("market://details?id=com.example").getAction());
		// The wellaren.video: prefix is stripped, and the rest goes to the player as the URL
		// extra.
		Intent video = route("wellaren.video:http://media.example.com/clip.mp4");
		assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example.com/clip.mp4", video.getStringExtra("URL"));
		// An audio link opens the audio player and sets the app's media player URL, with video
		// false.
		assertEquals(MediaPlayerActivity.class.getName(), route("wellaren.audio:http://media.example.com/a.mp3").getComponent().getClassName());
		assertEquals("http://media.example.com/a.mp3", app.mediaPlayer.url);
		assertFalse(app.mediaPlayer.video);
		Intent base = route("http://wellaren_baseexample.com/rules");
		assertEquals(WebBrowserActivity.class.getName(), base.getComponent().getClassName());
		assertEquals("http://example.com/rules", base.getStringExtra("URL"));
		assertEquals(Uri.parse("tel:5550100"), route("wtai://wp/mc;5550100").getData());
		assertEquals(Intent.ACTION_DIAL, route("tel:5550100").getAction());
		assertEquals(Intent.ACTION_SENDTO, route("mailto:tips@example.com").getAction());
		// An image URL goes to WebActionActivity, while an html page goes to WebBrowserActivity.
		assertEquals(WebActionActivity.class.getName(), route("https://example.com/photo.jpg").getComponent().getClassName());
		assertEquals(WebBrowserActivity.class.getName(), route("https://example.com/page.html").getComponent().getClassName());
		// An intent: URL naming a package becomes a market search for pname:com.example.app.
		assertEquals(Uri.parse("market://search?q=pname:com.example.app"), route("intent:#Intent;package=com.example.app;end").getData());
		client.onPageFinished(webView, "http://wellaren_base");
		// about:blank is left for the WebView to load.
		assertFalse(client.shouldOverrideUrlLoading(webView, "about:blank"));
	}

	@Test
	public void downloadsAskForStorageThenEnqueue() {
		open(1);
		// A pdf link is taken over, and without storage permission a permission request is made
		// with code 123.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/form.pdf"));
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

		// With permission granted and Wi-Fi only turned on, the download listener enqueues a
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("SETTINGS_DOWNLOADS_WIFIONLYV3", true).commit();
		shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/form.pdf", "agent", null, "application/pdf", 10);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		// The request title is the file name, and the destination is the Uri that the file manager
		// gives for that name.
		assertEquals("form.pdf", shadowOf(request).getTitle());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertEquals(app.fileManager.getDownloadUri("form.pdf"), shadowOf(request).getDestination());
		assertEquals("Downloading: form.pdf", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileChooserHandsThePickedFileToThePage() throws Exception {
		open(2);
		// The lambda cannot assign a local variable, so a one-slot array holds the last value the
		// callback received.
		Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> picked[0] = value;
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
		// The chooser intent is started for result.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		Uri content = Uri.parse("content://com.example.files/ticket.txt");
		// Registering the stream lets the fragment read the picked content Uri.
		shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("1X2".getBytes()));
		// Request code 1 with RESULT_OK is expected to copy the content to a file and hand the
		// page a Uri whose bytes match.
		fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(content));
		assertArrayEquals("1X2".getBytes(), Files.readAllBytes(new File(picked[0][0].getPath()).toPath()));

		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
		// A cancelled pick delivers null to the callback.
		fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);
	}
}

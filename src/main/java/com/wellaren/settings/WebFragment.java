/*
 * Shows one module's web content in a WebView inside a support Fragment, with back, forward, stop
 * and refresh menu items. When the Web record's type is "Link", its data is loaded as a URL;
 * otherwise it is loaded as inline HTML. onCreate looks up the Web and Module records by the
 * "ModuleId" argument. onViewCreated configures the WebView, attaches ChromeClient, PageClient, a
 * download listener and JsBridge, then restores or loads the content. PageClient routes each link
 * the page follows to the right handler: custom schemes, media, downloads, other activities or
 * intents. The pageLoaded and navigating flags are shared by PageClient and onPrepareOptionsMenu
 * to choose between Stop and Refresh.
 */
package com.wellaren.settings;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.manager.ErrorLogger;
import com.wellaren.manager.ThemeManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;
import com.daily.win.bettingtips.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {
    /**
     * Null until onViewCreated assigns it, which is why the menu code checks it before use.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private Web web;
    private String baseUrl = "http://wellaren_base";
    /**
     * Last URL accepted by shouldOverrideUrlLoading. A repeat request for the same URL is
     * swallowed until onResume clears this field.
     */
    private String lastUrl;
    private ApplicationContext appContext;
    /**
     * Set once onReceivedError has replaced the page with the error HTML. Refresh then reloads the
     * original content instead of reloading the error page.
     */
    private boolean errorShown;
    private com.wellaren.data.Module module;
    private Long moduleId;
    /**
     * Single-Uri callback from the openFileChooser overloads. onActivityResult completes it and
     * then clears it.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Uri-array callback from onShowFileChooser. onActivityResult completes it and then clears it.
     */
    private ValueCallback<Uri[]> fileCallbacks;

    /**
     * pageLoaded is false from a navigation's start until onPageFinished. navigating is set when a
     * URL is requested while a page is still loading. Refresh shows only when pageLoaded is true
     * and navigating is false.
     */
    boolean pageLoaded = true;
    boolean   navigating    = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext, whose managers the
        // rest of the fragment uses.
        appContext = (ApplicationContext) getActivity()
                .getApplicationContext();
        // Bundle.getLong returns 0 when "ModuleId" is absent, so the Web and Module lookups below
        // run with id 0.
        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dataManager.getWeb(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params are taken from the container; the fragment
        // manager attaches the view.
        return inflater.inflate(R.layout.web_toolbar, null);

    }

    @SuppressWarnings("unused")
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // All setup is inside one try, so an exception at any step is logged and leaves the view
        // only partly configured.
        try {
            // Initiate web browser
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // WebChromeClient reports progress on a 0–100 scale, so the bar's maximum matches it
            // directly.
            progressBar.setMax(100);

            webView = (WebView) view.findViewById(R.id.web);

            // setDomStorageEnabled exists only from API 7.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }

            // Form data and passwords are not stored. Scripts may run but cannot open windows on
            // their own.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);

            webView.getSettings().setGeolocationEnabled(false);
            // setDisplayZoomControls exists only from API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.getSettings().setDisplayZoomControls(false);


            webView.getSettings().setUseWideViewPort(false);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            ChromeClient client = new ChromeClient((AppCompatActivity) getActivity());
            webView.setWebChromeClient(client);
            webView.setWebViewClient(new PageClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);

            // Requests focus on touch down and up so that input fields in the page can receive
            // keyboard input. Returning false lets the WebView still handle the event itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Below API 9, where DownloadManager is unavailable, the file URL is handed to a VIEW
            // intent. From API 9 the file is queued in DownloadManager, but only if external
            // storage write permission is already granted.
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        String[] params = new String[1];
                        params[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        // Without the permission, a request with code 123 is made and the current
                        // download is dropped; the user has to start it again.
                        if (EasyPermissions.hasPermissions(getActivity(), params)) {
                            appContext.fileManager.createDownloadDirectory();

                            DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            // The file name comes from the URL and MIME type and is reused for the
                            // destination, the notification title and the toast.
                            String fileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
                            request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            else
                                request.setShowRunningNotification(true);

                            // Honours the app's Wi-Fi-only preference. Otherwise both mobile and
                            // Wi-Fi networks are allowed, but never roaming.
                            if (appContext.networkManager.isWifiOnly())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimetype);

                            downloadManager.enqueue(request);
                            Toast.makeText(appContext,
                                    getString(R.string.downloading) + ": " + fileName,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            String[] perms = new String[1];
                            perms[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            EasyPermissions.requestPermissions(getActivity(), 123, perms);
                        }
                    }
                }
            });

            // Page scripts reach JsBridge as the global object WellaRen. On API 17 and above, only
            // methods annotated with @JavascriptInterface are visible to them.
            webView.addJavascriptInterface(new JsBridge(getActivity()),
                    "WellaRen");

            // CookieSyncManager.createInstance must run before getInstance is used. From API 21,
            // third-party cookies are off by default and have to be enabled per WebView.
            try {
                // Enable cookies
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                CookieSyncManager.getInstance().sync();
            } catch (Exception exc) {
                ErrorLogger.log(exc);
            }

            // A saved bundle comes from onSaveInstanceState and restores the WebView's history.
            // Without one, the content loads fresh: a "Link" loads the URL with an Accept-Language
            // header, and anything else loads as HTML under baseUrl.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl,
                            web.getData(), "text/html", "UTF-8", "");
                }
                errorShown = false;
            }

            // Runs on every view creation, including after a state restore.
            appContext.tracker.trackPageView(module.getGuid());

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            // WebView.onPause is public only from API 11. Before that, the same-named method is
            // called by reflection, and failures are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.onPause();
            else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        // Cleared so that a link tapped just before the pause is not ignored as a duplicate after
        // returning.
        lastUrl = null;
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.onResume();
            else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The host activity must be a MainActivity, or this cast throws.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item invalidates the menu, so onPrepareOptionsMenu re-evaluates the back,
        // forward, stop and refresh visibility.
        switch (item.getItemId()) {
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error, the original content is loaded again with the same branching as
                // onViewCreated. This avoids reload(), which would repeat the error page.
                if (errorShown) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl,
                                web.getData(), "text/html", "UTF-8", "");
                    }
                    errorShown = false;
                }
                else {
                    // Without an error, a "Link" page is reloaded in place. Inline HTML is loaded
                    // again from the Web record.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl,
                                web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;

        }

        // Whatever item was handled, the result of the superclass call is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are shown only when the WebView history has an entry in that direction.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }
        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Stop shows while a load or mid-load navigation is in progress; Refresh shows otherwise.
        if (pageLoaded && !navigating) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }


        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        MenuItem forward = menu.findItem(R.id.menu_forward);
        MenuItem back = menu.findItem(R.id.menu_backward);

        // Icons are chosen to contrast with the current theme mode.
        if (appContext.themeManager.getThemeMode() == ThemeManager.ThemeMode.DARK) {
            refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
            forward.setIcon(R.drawable.holo_dark_navigation_forward);
            back.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            cancel.setIcon(R.drawable.holo_light_navigation_cancel);
            forward.setIcon(R.drawable.holo_light_navigation_forward);
            back.setIcon(R.drawable.holo_light_navigation_back);
        }

        // Overrides the refresh visibility set above by content type. For example, with pageLoaded
        // true and navigating false, a "Link" shows Refresh, while inline HTML hides both Refresh
        // and Stop.
        if (this.web.getType().equals("Link")) {
            refresh.setVisible(pageLoaded && !navigating);
        } else {
            refresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's history so onViewCreated can restore it instead of reloading.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * Handles file pickers, load progress, the video loading view and page titles for the WebView.
     */
    final class ChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        private ApplicationContext appContext;
        private AppCompatActivity activity;

        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            appContext = (ApplicationContext) this.activity
                    .getApplicationContext();
        }

        /**
         * This overload and the next two are not in the public WebChromeClient API; they match the
         * signatures older WebView versions look up. Each one stores the callback and opens a
         * chooser for any type with request code 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        public void openFileChooser(ValueCallback uploadMsg,
                                    String acceptType) {
            // The acceptType argument is ignored, so the chooser accepts any type.
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            // acceptType and capture are ignored, so the chooser accepts any type and never forces
            // a capture source.
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Used from API 21. The chooser parameters are ignored, so any content type may be
            // picked.
            fileCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
            // Returning true tells the WebView that onActivityResult will deliver the result
            // through filePathCallback.
            return true;
        }

        private ProgressBar videoProgressView;

        @Override
        public View getVideoLoadingProgressView() {
            // Created lazily once and then reused for every video load.
            if (videoProgressView == null) {
                videoProgressView = new ProgressBar(appContext);
            }
            return videoProgressView;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Below 100 the bar shows the value. At 100 it is hidden and reset to 0 so the next
            // load starts from empty.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // getActivity() can be null once the fragment is detached, so failures here are
            // logged. Empty titles leave the current title in place.
            try {
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception exc) {
                ErrorLogger.log(exc);
            }
        }

    }

    /**
     * Chooses how each requested URL is handled, keeps the load-state flags in step, and reacts to
     * errors and special login and logout pages.
     */
    final class PageClient extends WebViewClient {

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Shows the error text, then replaces the page with an inline error page built from
            // the page_not_found string resources. errorShown makes Refresh reload the original
            // content.
            Toast toast = Toast.makeText(appContext, description,
                    Toast.LENGTH_SHORT);
            toast.show();
            errorShown = true;
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                            + getString(R.string.page_not_found)
                            + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
                            + getString(R.string.page_not_found)
                            + "</h1> <br /> <p>"
                            + getString(R.string.page_not_found_desc)
                            + "<br></p></div></center> <br /> </div> </center> </body> </html>",
                    "text/html", "UTF-8", "");
        }

        /**
         * Loads the module's original content with the same "Link" or HTML branching used in
         * onViewCreated. Any failure is only logged.
         */
        private void reloadContent(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl,
                            web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
        
        /**
         * Updates the flags first. A request that arrives before the current page has finished
         * sets navigating, which sends plain web URLs to the in-view load further down.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!pageLoaded) {
                navigating = true;
            }
            pageLoaded = false;

            // Requests for this page are swallowed, so the current page stays as it is.
            if (url.endsWith("simple-loading.html"))
                return true;

            // RSS feed links leave the WebView through a VIEW intent.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(i);
                return true;
            }

            if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                String browserUrl = url;
                if (browserUrl.startsWith("//"))
                    browserUrl = "http:" + browserUrl;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));

                startActivity(i);
                return true;
            }


            if (url == null)
                return false;

            // A repeat of the last accepted URL is treated as handled, and nothing happens.
            if ((lastUrl != null) && (lastUrl.equals(url)))
                return true;
            lastUrl = url;

            try {
                // Store links go straight to a VIEW intent.
                if ((url != null) && (url.startsWith("market://"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                try {
                    // Everything after the prefix is the video id. For example,
                    // "wellaren.youtube:abc" opens "vnd.youtube:abc" with VIDEO_ID "abc". The bare
                    // prefix with no id falls through to the later checks.
                    if (url.startsWith("wellaren.youtube:")) {
                        try {
                            if (url.startsWith("wellaren.youtube:")
                                    && url.length() > "wellaren.youtube:".length()) {

                                String id = url.substring("wellaren.youtube:".length());
                                final Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("vnd.youtube:" + id));
                                intent.putExtra("VIDEO_ID", id);
                                startActivity(intent);

                                return true;
                            }
                        } catch (Exception exc) {
                            ErrorLogger.log(exc);
                        }
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                }

                try {
                    // The prefix is removed and the remaining URL goes to ExoMediaPlayerActivity.
                    // Even if starting it fails, the request counts as handled.
                    if (url.startsWith("wellaren.video:")) {
                        try {
                            String mediaUrl = url;
                            mediaUrl = mediaUrl.replace("wellaren.video:", "");
                            Intent playVideoIntent = new Intent(
                                    appContext, ExoMediaPlayerActivity.class);
                            playVideoIntent.putExtra("URL", mediaUrl);
                            appContext
                                    .startActivity(playVideoIntent);

                            return true;
                        } catch (Exception exc) {
                            ErrorLogger.log(exc);
                            return true;
                        }
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                }

                try {
                    // The shared media player gets the stripped URL as its source and is marked as
                    // audio before MediaPlayerActivity opens.
                    if (url.startsWith("wellaren.audio:")) {
                        try {
                            String mediaUrl = url;
                            mediaUrl = mediaUrl.replace("wellaren.audio:", "");
                            appContext.mediaPlayer.setSource(mediaUrl, mediaUrl);
                            appContext.mediaPlayer.setVideo(false);
                            Intent intent1 = new Intent(getActivity(),
                                    MediaPlayerActivity.class);
                            startActivity(intent1);

                            return true;
                        } catch (Exception exc) {
                            ErrorLogger.log(exc);
                            return true;
                        }
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                }

                try {
                    if (url.startsWith(baseUrl)) {
                        try {
                            Intent myIntent = new Intent(getActivity(),
                                    WebBrowserActivity.class);
                            myIntent.putExtra("URL",
                                    url.replace(baseUrl, "http://"));
                            getActivity().startActivity(myIntent);

                            return true;
                        } catch (Exception exc) {
                            ErrorLogger.log(exc);
                        }
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                }


                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                            appContext.startActivity(i);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    if (url.startsWith("tel:")) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: URLs stay in the WebView.
                if (url.startsWith("about:")) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                // A URL requested during a load is loaded in this WebView with the Accept-Language
                // header, instead of opening another activity.
                if (navigating) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Web links are sorted by the MIME type guessed from the URL, and every branch
                // returns true. Media opens in WebActionActivity. Types containing "application"
                // other than xhtml, such as application/pdf, are downloaded on API 9+. Everything
                // else, including an unknown type, opens in WebBrowserActivity.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String mimeType = MimeUtils.getMimeType(url);
                    // video, audio and image links open in WebActionActivity
                    if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image")) ) {
                        Intent webActionIntent = new Intent(getActivity(), WebActionActivity.class);
                        webActionIntent.putExtra("URL", url);
                        getActivity().startActivity(webActionIntent);
                    } else if (mimeType != null && (mimeType.contains("application")) && !mimeType.contains("xhtml")
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        String[] params = new String[1];
                        params[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        // Follows the same download flow as the download listener, using the MIME
                        // type guessed here instead of one from the server.
                        if (EasyPermissions.hasPermissions(getActivity(), params)) {
                            appContext.fileManager.createDownloadDirectory();

                            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            String fileName = appContext.fileManager.getDownloadFileName(null, url, mimeType);
                            request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            else
                                request.setShowRunningNotification(true);

                            if (appContext.networkManager.isWifiOnly())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimeType);

                            downloadManager.enqueue(request);
                            Toast.makeText(appContext,
                                    getString(R.string.downloading) + ": " + fileName,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            String[] perms = new String[1];
                            perms[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            EasyPermissions.requestPermissions(getActivity(), 123, perms);
                        }
                    } else {
                        Intent webIntent = new Intent(getActivity(), WebBrowserActivity.class);
                        webIntent.putExtra("URL", url);
                        getActivity().startActivity(webIntent);
                    }
                    return true;
                }

                // Any other scheme is parsed as an intent URI; a URI that cannot be parsed is left
                // to the WebView.
                Intent intent = null;

                try {
                    intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    // Bad URI, let the WebView handle it
                    Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                    return false;
                }

                try {
                    // If no activity can handle the intent but it names a package, a store search
                    // for that package is opened instead.
                    if (this.appContext().getPackageManager().resolveActivity(intent, 0) == null) {
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://search?q=pname:"
                                            + packagename));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            this.appContext().startActivity(intent);
                            return true;

                        }
                    }
                } catch (Exception exc) {
                    ErrorLogger.log(exc);
                    return false;
                }

                // Adding BROWSABLE and clearing the component and selector means the page cannot
                // pick a specific component. The intent is then resolved only by its action and
                // data among browsable activities.
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                }

                try {
                    // startActivityIfNeeded returns false when this activity would itself be the
                    // best handler. In that case the URL falls through to the plain VIEW intent
                    // below.
                    if (getActivity().startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger.log(ex);
                }
            } catch (Exception exc) {
                ErrorLogger.log(exc);
            }

            // Anything not handled above is opened with a VIEW intent
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(i);
                return true;
            } catch (Exception exc) {
                ErrorLogger.log(exc);
                return false;
            }

        }

        /**
         * Returns the fragment's appContext, since PageClient declares no field of its own.
         */
        private ApplicationContext appContext() {
            return appContext;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and refreshes the menu so Stop replaces Refresh.
            pageLoaded = false;
            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();

            if (url.equals(baseUrl))
                return;

            // URLs with this prefix load the module's original content in their place.
            if (url.startsWith("http://comment")) {
                reloadContent(view);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/google/complete/")
                    || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
        }

        /**
         * Sets pageLoaded only when no mid-load navigation is pending. The next test then reduces
         * to checking navigating. When navigating was set, the flag is cleared, pageLoaded stays
         * false and the menu is not refreshed here. Otherwise the menu is refreshed so Refresh
         * returns.
         */
        public void onPageFinished(WebView view, String url) {
            if (!navigating)
                pageLoaded = true;
            
            if (!pageLoaded || navigating) {
                navigating = false;
            }
            else {
                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu();
            }

            if (url.startsWith("http://disqus.com/logout")) {
                // Logout, clear cookies then reload content
                CookieManager.getInstance().removeAllCookie();
                reloadContent(view);
                webView.clearHistory();
                return;
            }

            if (url.startsWith("http://disqus.com/next/login-success/")
                    || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // Reload content after logging in
                reloadContent(view);
                webView.clearHistory();
                return;
            }

        }
    }

    public final class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the given text as a short toast in the context passed in.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getDisplayTheme() {
            // Returns the current theme's primary background colour so the page can match the
            // app's colours.
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Only request code 1 comes from the file chooser; any other result is ignored.
        if (requestCode != 1)
            return;


        if (fileCallback != null) {
            // A cancelled pick or missing data passes null to the callback. The WebView needs
            // onReceiveValue called even then before it will open a chooser again.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                String filePath = FileUtils.getPath(getActivity(), result);
                Uri uri = Uri.fromFile(new java.io.File(filePath));
                fileCallback.onReceiveValue(uri);
            } else {
                fileCallback.onReceiveValue(null);
            }
        }
        if (fileCallbacks != null) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                String filePath = FileUtils.getPath(getActivity(), result);
                Uri uri = Uri.fromFile(new java.io.File(filePath));
                fileCallbacks.onReceiveValue(new Uri[] { uri });
            } else {
                fileCallbacks.onReceiveValue(null);
            }
        }
        // Both callbacks are cleared so a later result cannot reach a chooser that has already
        // been answered.
        fileCallback = null;
        fileCallbacks = null;

    }
}

/*
 * Shows a web page in a WebView with prev and next buttons, taking the page from the "web_url"
 * extra. When "tag" is true or absent, the extra is treated as search text and turned into a
 * Google search URL; when "tag" is false, the raw extra is loaded as a URL. After each page
 * finishes, the client recolors the buttons from the history and calls the JavaScript bridge with
 * the current location. The back key and the prev/next buttons walk the history before the
 * activity closes.
 */
package com.welmelin.iQ.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;

public class WebViewActivity extends Activity {
WebView mWebView;
    Button web_activity_prev,web_activity_next;
/**
 * Holds the incoming extra, then is overwritten with the search URL built from it.
 */
String web_url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }
        setContentView(R.layout.activity_map_search);
        web_url = getIntent().getStringExtra("web_url");
        mWebView = (WebView) findViewById(R.id.wv_webview_activity);
        web_activity_next = (Button) findViewById(R.id.web_activity_next);
        web_activity_prev = (Button) findViewById(R.id.web_activity_prev);
        // CookieManager is a process-wide singleton, so cookies are accepted for every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultFontSize(12);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // 8 * 1024 * 1024 = 8388608 bytes caps the app cache, which is stored in the app's cache
        // directory set just below.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(mWebViewClient);
        // Page scripts see MyJavaScriptInterface as window.android. onPageFinished calls it to
        // report the current URL. Below API 17 every public method of a bridge, getClass()
        // included, is open to any page, so it is added from API 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "android");
        // Reserved characters of the text are escaped; spaces become '+' and commas stay.
        if(web_url!=null)
        web_url = "https://www.google.com/search?q="+Uri.encode(web_url, " ,").replace(' ', '+');
        // With "tag" missing, its default of true applies, so the search URL is loaded. For
        // example, the text "coffee shop" becomes the query coffee+shop.
        if(web_url!=null && getIntent().getBooleanExtra("tag",true))
        mWebView.loadUrl(web_url);
        else
            try {
                // On this path the unmodified extra is loaded, not the built search URL; any
                // exception is only printed.
                mWebView.loadUrl(getIntent().getStringExtra("web_url"));
            } catch (Exception z) {
                z.printStackTrace();
            }

    }

    /**
     * A field initializer, so it exists before onCreate passes it to setWebViewClient.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs a script in the finished page that passes its location to the "android" bridge;
            // below API 17 no bridge is added, so window.android is undefined in the page.
            view.loadUrl(
                    "javascript:window.android.onUrlChange(" +
                            "window.location.href);");
            // The button images are refreshed only when a page finishes: colored when a move is
            // possible, gray otherwise.
            boolean canGoBack = mWebView.canGoBack();
            boolean canGoForward = mWebView.canGoForward();
            if(canGoBack)
            web_activity_prev.setBackgroundResource(R.drawable.back_iq);
            else
            web_activity_prev.setBackgroundResource(R.drawable.back_gray);
            if(canGoForward)
                web_activity_next.setBackgroundResource(R.drawable.forward_iq);
            else
                web_activity_next.setBackgroundResource(R.drawable.forward_gray);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
            // Shows the error description in a short toast; this is the (int, String, String) form
            // of the callback.
            Toast.makeText(com.welmelin.iQ.Activities.WebViewActivity.this, description,Toast.LENGTH_SHORT).show();
        }
    };
    class MyJavaScriptInterface
    {
        /**
         * The annotation is what exposes this method to page scripts on API 17 and later; it only
         * logs the URL.
         */
        @JavascriptInterface
        public void onUrlChange(String url) {
            Log.d("hydrated", "onUrlChange" + url);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The back button finishes, requests landscape, and after 1000 ms returns rotation to the
     * sensor. The prev and next buttons are guarded by the history checks, so taps at either end
     * of the history do nothing. Any other id finishes.
     */
    public void onClickWebsiteBlitz(View v)
    {
        switch (v.getId()) {

            case R.id.back:
                finish();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Its length equals its interval, so it fires onFinish once after 1000 ms; onTick
                // does nothing.
                new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }.start();
                break;
            case R.id.web_activity_prev:
                if(mWebView.canGoBack())
                mWebView.goBack();
                break;
            case R.id.web_activity_next:
                if(mWebView.canGoForward())
                mWebView.goForward();
                break;
            default:
                finish();
                break;

        }
    }

}

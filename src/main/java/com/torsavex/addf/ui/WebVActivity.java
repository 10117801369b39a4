/*
 * Shows one web page whose address and header title come from intent extras, and closes at once
 * when the address is empty. onCreate reads the extras, builds the header with a back button, and
 * then configures the WebView through setupWebView before loading the address, so both clients are
 * attached before the first load. WebChromeHandler drives the progress bar and the title.
 * WebPageClient sends feedback mail links to ShareUtil instead of loading them.
 */
package com.torsavex.addf.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torsavex.addf.R;
import com.torsavex.addf.config.DeviceInfo;
import com.torsavex.addf.util.ShareUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.tool.common.utils.Logger;

public class WebVActivity extends BaseSupportActivity {

    private HeaderView headerView;
    private WebView webView;
    private ProgressBar progressBar;

    private String url;
    /**
     * The title from the extra. When it is non-null, it takes precedence over the page's own
     * title.
     */
    private String pageTitle;

    /**
     * 0 unless the push_from extra is set. The value 1 makes the back action redirect to the main
     * or splash screen.
     */
    private int pushFrom = 0;

    /**
     * Uses push_from 2, so pressing back just returns to the caller.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebVActivity.class);
        intent.putExtra("push_from", 2);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Logger.log("zhumr",getClass().getSimpleName() + " onBackPressed pushFrom = " + pushFrom);
        // super finishes the activity. When pushFrom is 1, the redirect then goes straight to
        // gotoMainOrSplash, with no login check.
        super.onBackPressed();
        if (pushFrom == 1) {
            UIUtil.gotoMainOrSplash(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pushFrom = intent.getIntExtra("push_from", 0);
        pageTitle = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        Logger.log("zhumr","WebActivity url = " + url + " title = " + pageTitle);
        // An empty or missing url finishes the activity before setContentView, so no view fields
        // are assigned in that case.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(R.layout.ac_webview);
        headerView = (HeaderView) findViewById(R.id.web_title);
        webView = (WebView) findViewById(R.id.wv_web);
        progressBar = (ProgressBar) findViewById(R.id.progress_webview);

        headerView.setTitle(pageTitle);
        Button leftBackView = UIUtil.createBackButton(this);
        // The header's back button goes through onBackPressed, so it gets the same redirect as the
        // system back key.
        leftBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerView.setLeftView(leftBackView);

        setupWebView();
        webView.loadUrl(url);
    }

    /**
     * Must run after webView is found and before loadUrl. It turns on JavaScript and DOM storage,
     * keeps file access off, and fits the page to the screen with a wide viewport and overview
     * mode.
     */
    public void setupWebView() {
        DeviceInfo.applyUserAgent(this, webView);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setNeedInitialFocus(false);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSavePassword(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // The call is limited to newer API levels and any exception is ignored. If it fails, the
        // on-screen zoom buttons simply stay visible.
        if (Build.VERSION.SDK_INT > 10) {
            try {
                settings.setDisplayZoomControls(false);
            } catch (Exception e) {
            }
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebPageClient());
    }

    class WebChromeHandler extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 100 means loading is complete, so the bar is hidden. Any other value shows the bar
            // at that value; for example, 40 leaves it visible at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed in the extra is applied again on every title event. The page's title
            // is used only when no title was given.
            if (pageTitle != null) {
                headerView.setTitle(pageTitle);
            } else {
                headerView.setTitle(title);
            }
        }
    }

    class WebPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to the feedback addresses open the feedback mail instead of loading
            if (url.contains("feedback@contact.example") || url.contains("support@contact.example")) {
                ShareUtil.sendFeedbackEmail(WebVActivity.this);
                return true;
            }

            // Returning false lets the WebView load every other URL itself.
            return false;
        }
    }

}

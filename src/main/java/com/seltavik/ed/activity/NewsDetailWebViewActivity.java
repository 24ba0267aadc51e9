/*
 * Shows one web page, whose address comes in the "bk_news_url" extra, inside a WebView under a
 * toolbar titled from the "catName" extra. onCreate sets up the WebView and shows a progress
 * dialog. It then installs a WebChromeClient that drives the dialog from load progress and answers
 * the page's permission requests by comparing the requesting origin with newsUrl, and finally
 * starts the load. onStart and onStop wrap the visible period in paired FirebaseSyncHelper calls
 * that share one screen label.
 */
package com.seltavik.ed.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ed.historic.landmarks.R;

import app.data.FirebaseSyncHelper;

public class NewsDetailWebViewActivity extends BaseActivity {
    private WebView webView;
    private Toolbar toolbar;
    private ProgressDialog pd;
    private String newsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        drawerEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getIntent().getStringExtra("catName"));
        setupViews();
        adsEnabled = false;

        // newsUrl is used both as the page to load and as the origin checked in onPermissionRequest. If
        // the extra is absent it is null, and every permission request is denied.
        newsUrl = getIntent().getStringExtra("bk_news_url");
        System.out.println(newsUrl);
        webView = findViewById(R.id.webviewhelp);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes the WebView skip its cache and fetch from the network on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage("Loading Data..");
        pd.show();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress at or below 30 keeps the plain "Loading Data.." text. From 31 to 89 the
                // percentage is added, so 55 gives "Loading Data.. 55%". At 90 or more the dialog
                // is dismissed before the page reports 100.
                if (pd != null && progress > 30) {
                    if (progress < 90) {
                        pd.setMessage("Loading Data.. " + progress + "%");
                    } else {
                        pd.dismiss();
                    }

                }
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The origin check and the grant or deny both run on the UI thread, posted through
                // runOnUiThread whatever thread delivered the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the loaded page's own origin (scheme and host) gets the requested
                        // resources. Any other origin is denied.
                        if (request.getOrigin().getScheme().equals(Uri.parse(newsUrl).getScheme()) && request.getOrigin().getAuthority().equals(Uri.parse(newsUrl).getAuthority())) {
                            // request.getOrigin().toString() is the URL asking for the permission
                            request.grant(request.getResources());
                        } else {
                            // Authority holds both host and port, so the same host on another port
                            // is denied. The same host under another scheme, such as http instead
                            // of https, is denied too.
                            request.deny();
                        }
                    }
                });
            }
        });
        webView.loadUrl(newsUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart detaches and logs the screen, and onStop clears and reattaches in reverse order
        // under the same label, so the two strings must change together. Any exception is printed
        // and the lifecycle carries on.
        try {
            FirebaseSyncHelper.getInstance(this).onContextDetached(getApplicationContext());
            FirebaseSyncHelper.getInstance(this).logEvent("News Detail Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            FirebaseSyncHelper.getInstance(this).onDataCleared("News Detail Page");
            FirebaseSyncHelper.getInstance(this).onContextAttached(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }
}

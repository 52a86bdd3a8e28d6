/*
 * Shows one news item as a web page inside the app and offers share buttons for it. onCreate reads
 * the "itemId" extra, looks the item up in the shared news model and takes its "url" value. Only
 * when that value passes the validity check does it wire the share and back controls and call
 * initialize. initialize builds the full address, configures the WebView and attaches an
 * AppWebViewClients instance that hides a loading dialog once. onBackPressed walks the WebView
 * history before leaving, and onClick passes the loaded item to CommonUtils for sharing.
 */
package com.dralevan.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.utils.CommonUtils;

public class NewsDetailActivityV2 extends BaseActivity implements View.OnClickListener {


    /**
     * Assigned only in initialize; onBackPressed relies on it being null when no page was loaded.
     */
    private WebView webView;


    RDItem currentItem;
    private String currentNewsId;


    private String path = "";

    private RelativeLayout topheader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details_v2);

        topheader = (RelativeLayout) findViewById(R.id.top_header_layout);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentNewsId = extras.getString("itemId");
            if (currentNewsId != null) {
                // Looks the id up in the shared model singleton; an unknown id yields null, which
                // leaves path at its initial value.
                currentItem = RDNewsModel.getModel().getItem(
                        currentNewsId);

                if (currentItem != null) {
                    path = currentItem.getValueString("url");
                }
            }
        }

        Logger.error("NewsDetailActivityV2", "PATH  = " + path + " : " +
                currentNewsId);


        // Path is non-empty only when the extras, the itemId and the model item all exist, so
        // currentItem is never null past this check. Otherwise no share or back-icon listener is
        // wired and the WebView stays unloaded; the back key still closes the screen.
        if (CommonUtils.isValidString(path)) {

            // A boolean resource picks the layout: four per-app share buttons, or one generic
            // share button. Both variants send their clicks to this activity's onClick.
            if (getResources().getBoolean(R.bool.enable_mixed_share_news)) {
                LinearLayout shareNewsMixed = (LinearLayout) findViewById(R.id.share_news_wrapper);
                shareNewsMixed.setVisibility(View.VISIBLE);

                LinearLayout shareWhatsapp = (LinearLayout) findViewById(R.id.wrapper_whatsapp);
                shareWhatsapp.setOnClickListener(this);

                LinearLayout shareLinkedin = (LinearLayout) findViewById(R.id.wrapper_linkedin);
                shareLinkedin.setOnClickListener(this);

                LinearLayout shareTwitter = (LinearLayout) findViewById(R.id.wrapper_twitter);
                shareTwitter.setOnClickListener(this);

                LinearLayout shareFacebook = (LinearLayout) findViewById(R.id.wrapper_facebook);
                shareFacebook.setOnClickListener(this);
            } else {
                LinearLayout shareNewsSingle = (LinearLayout) findViewById(R.id.share_news_wrapper_single_button);
                shareNewsSingle.setVisibility(View.VISIBLE);

                TextView share_news = (TextView) findViewById(R.id.share_news);
                share_news.setOnClickListener(this);

                // Both the label and its wrapper get the listener, so a tap on either opens the
                // generic share. The wrapper's case in onClick has no null check, and it relies on
                // currentItem being set whenever this branch runs.
                shareNewsSingle.setOnClickListener(this);
            }


            ImageView back = (ImageView) findViewById(R.id.imageViewBack);
            back.setOnClickListener(this);

            initialize(path);
        }

    }


    private void initialize(String path) {

        // Relative paths are resolved against the app-lite section of the website
        if (!CommonUtils.isExternalURL(path))
            path = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_website_url) + "/app-lite" + path;

        // Logs the resolved address after any website prefix has been added.
        Logger.error("NewsDetailActivityV2", "PATH  = " + path);
        webView = (WebView) findViewById(R.id.webView1);
        webView.clearView();

        webView.measure(100, 100);

        WebSettings settings = webView.getSettings();
        // Wide viewport makes the page's viewport meta tag take effect. JavaScript and DOM storage
        // are turned on so that scripted pages render and keep their local state.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The dialog is shown here and passed to the client, which treats it as visible from the
        // start and hides it at the first page callback.
        ProgressDialog progressBar = ProgressDialog.show(this, "Loading...",
                "Please wait");

        webView.setWebViewClient(new AppWebViewClients(progressBar));
        webView.loadUrl(path);


    }


    /**
     * Back steps through the WebView history first and only closes the activity once none is left.
     * The cache is cleared on every back press that reaches the WebView. webView is null when
     * onCreate never called initialize, and then back closes the activity at once.
     */
    @Override
    public void onBackPressed() {

        if (webView != null) {
            if (webView.canGoBack()) {

                webView.goBack();
            } else {
                super.onBackPressed();
            }

            webView.clearCache(true);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Keeps navigation inside this WebView and controls the loading dialog passed in by
     * initialize.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressDialog progressBar;
        /**
         * Makes the dialog hide at most once. Whichever of onPageStarted, onPageCommitVisible or
         * onPageFinished fires first hides it, and later link loads run with no dialog.
         */
        private boolean loadingShown = false;

        public AppWebViewClients(ProgressDialog progressDialog) {
            this.progressBar = progressDialog;
            progressDialog.show();
            loadingShown = true;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL into the same view and returning true keeps every link in this
            // screen instead of handing it to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loadingShown) {
                loadingShown = false;
                progressBar.hide();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            if (loadingShown) {
                loadingShown = false;
                progressBar.hide();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.error("NewsDetailActivityV2", "Inside onReceivedSslError" + error + " : " + handler);
            // Cancelling aborts the load of any page whose certificate check fails. The error is
            // only logged, so the user sees no message.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingShown) {
                progressBar.hide();
                loadingShown = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The share cases pass the current item to CommonUtils. The four per-app cases add a
        // lowercase key that names the target app. Most cases check currentItem for null first, so
        // a tap does nothing when no item was loaded.
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.share_news:
                if (currentItem != null)
                    CommonUtils.shareNewsOnOtherApps(this, currentItem);
                break;
            case R.id.share_news_wrapper:
                if (currentItem != null)
                    CommonUtils.shareNewsOnOtherApps(this, currentItem);
                break;
            case R.id.share_news_wrapper_single_button:
                CommonUtils.shareNewsOnOtherApps(this, currentItem);
                break;
            case R.id.wrapper_facebook:
                if (currentItem != null)
                    CommonUtils.shareNewsOnSpecificApps(this, currentItem, "facebook");
                break;
            case R.id.wrapper_twitter:
                if (currentItem != null)
                    CommonUtils.shareNewsOnSpecificApps(this, currentItem, "twitter");
                break;
            case R.id.wrapper_linkedin:
                if (currentItem != null)
                    CommonUtils.shareNewsOnSpecificApps(this, currentItem, "linkedin");
                break;
            case R.id.wrapper_whatsapp:
                if (currentItem != null)
                    CommonUtils.shareNewsOnSpecificApps(this, currentItem, "whatsapp");
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the page named by the launching intent inside a WebView, optionally with a custom user
 * agent and with all cookies accepted. The toolbar's up button closes the screen, and a menu item
 * hands the current page to an external viewer. The back key walks the WebView history before it
 * falls through to normal activity handling.
 */
package com.prisatra.aldio2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisatra.aldio2.R;

public class MyWebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, and "url" must be among them; "userAgent" may be
        // absent.
        String url = bundle.getString("url");
        String userAgent = bundle.getString("userAgent");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.cancel);

        webView = findViewById(R.id.webview);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webView.getSettings();

        // Without a userAgent extra, the WebView keeps its default agent string.
        if (userAgent != null) {
            webSettings.setUserAgentString(userAgent);
        }

        // Accept cookies, including third-party ones
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.open_external) {
            // Opens the page currently shown, which after in-page navigation may differ from the
            // url the activity was started with.
            String url = webView.getUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        else
            return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // With no page history left, the default handling runs, which for the back key finishes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }


}

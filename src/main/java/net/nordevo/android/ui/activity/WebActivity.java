/*
 * Shows a web page under a header, both taken from the intent extras stored under TITLE_KEY and
 * URL_KEY, with JavaScript and overview-width layout enabled, and slides down when closed.
 */
package net.nordevo.android.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.nordevo.android.R;

public class WebActivity extends BaseActivity {

    public static String TITLE_KEY = "title_key";
    public static String URL_KEY = "url_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);


        ((TextView)findViewById(R.id.text_header)).setText(getIntent().getStringExtra(TITLE_KEY));
        findViewById(R.id.btnBack).setOnClickListener(view -> {
            onBackPressed();
        });

        WebView myWebView = findViewById(R.id.webView);
        String url = getIntent().getStringExtra(URL_KEY);

        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        myWebView.setWebViewClient(new WebViewClient());

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);

        myWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed has finished the activity, so the page slides down as
        // it closes.
        overridePendingTransition(R.anim.no_animation, R.anim.activity_slide_down_animation);
    }
}

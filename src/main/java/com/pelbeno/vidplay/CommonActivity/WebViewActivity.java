package com.pelbeno.vidplay.CommonActivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;

/**
 * Shows the page at the "link" extra under a toolbar titled with the "title" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Methods.toolbar(this, getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.webView);
        // Links inside the page open in this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}

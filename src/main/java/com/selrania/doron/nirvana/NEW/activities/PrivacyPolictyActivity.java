/*
 * Shows the privacy policy bundled in the app's assets: onCreate builds a WebView in code, loads
 * the local HTML file and makes it the whole content view.
 */
package com.selrania.doron.nirvana.NEW.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.selrania.doron.nirvana.NEW.activities.base.BaseActivityNew;

public class PrivacyPolictyActivity extends BaseActivityNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        setContentView(webView);
    }
}

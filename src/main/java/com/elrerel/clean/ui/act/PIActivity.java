/*
 * Shows the privacy policy page in a WebView under a toolbar whose up arrow closes the screen.
 */
package com.elrerel.clean.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class PIActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_policy_info);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_privacy);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/SpaceCleaner.html?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes only while the activity is not already finishing and BActivity's
        // stopped flag is clear; otherwise the superclass handles it.
        if (id == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

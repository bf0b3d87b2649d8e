/*
 * Shows an about screen with a toolbar, an up arrow and a title, a fixed version string, and an
 * underlined terms link that opens PIActivity. The up arrow closes the screen, but only under the
 * stopped and finishing checks that come from BActivity.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class AIActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is used without a null check because the toolbar was installed as
        // the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.activity_about_us_label));

        TextView versionTV = (TextView) findViewById(R.id.version_text);
        versionTV.setText("1.2.2");

        TextView viewProtocol = (TextView) findViewById(R.id.terms);
        // Wrapping the label in u tags and passing it through Html.fromHtml renders it underlined,
        // so it reads as a link.
        String text = new StringBuffer().append("<u>").append(getResources().getString(R.string.term_label)).append("</u>").toString();
        viewProtocol.setText(Html.fromHtml(text));
        viewProtocol.setTextColor(getResources().getColor(R.color.colorPrimary));
        viewProtocol.setClickable(true);
        viewProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips launching PIActivity once this screen has begun finishing.
                if (!isFinishing()) {
                    Intent intent = new Intent(AIActivity.this, PIActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is handled here only while the activity is neither finishing nor stopped;
        // in any other case the item falls through to the superclass.
        if(item.getItemId() == android.R.id.home && !isFinishing() && !stopped) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Subclasses can rely on their views existing in initData and setupListeners, and on LockManager
 * having a context before any of the three steps runs. Up finishes the activity unless
 * menuDisabled is set or the activity is already finishing. Every other item goes to the platform
 * handler.
 */
package com.elrerel.lock.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;

/**
 * Base of the app lock screens: sets the content view and the toolbar, then calls initViews,
 * initData and setupListeners in that order. While menuDisabled is true, Up is ignored.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * When true, Up falls through to the superclass handler instead of finishing.
     */
    protected boolean menuDisabled;

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void setupListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout and the init steps, so LockManager reads made in initData find
        // a context.
        LockManager.init(this);
        setContentView(getLayoutId());
        setupActionBar();
        initViews(savedInstanceState);
        initData();
        setupListeners();
    }

    protected void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar can be null, and then neither Up nor the title is set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.main_label);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The isFinishing check keeps repeated Up taps from calling finish twice.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !menuDisabled) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

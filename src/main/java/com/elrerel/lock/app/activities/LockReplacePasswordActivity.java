package com.elrerel.lock.app.activities;

/**
 * Sets a new pattern once the user's identity is proven: drawn twice, it replaces the saved one,
 * and the screen closes.
 */
public class LockReplacePasswordActivity extends LockMasterActivity {

    @Override
    protected boolean isCreatingPattern() {
        return true;
    }

    @Override
    protected void onPatternSaved() {
        finish();
    }
}

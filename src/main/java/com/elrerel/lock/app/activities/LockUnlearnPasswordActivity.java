/*
 * Reuses the settings screen with the change-pattern button hidden, and checks the typed answer
 * instead of saving it. A match opens LockReplacePasswordActivity and closes this screen. Anything
 * else keeps the screen open with an error on the field.
 */
package com.elrerel.lock.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;

/**
 * Forgotten pattern: the answer to the security question, when it matches the saved one, leads
 * to LockReplacePasswordActivity.
 */
public class LockUnlearnPasswordActivity extends LockSettingActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LockUnlearnPasswordActivity.class));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Hidden after super.initViews, once the layout is in place.
        findViewById(R.id.lock_change_pattern).setVisibility(View.GONE);
    }

    @Override
    void onAnswer(String answer) {
        String saved = LockManager.getInstance().getString("key_security_question_answer", null);
        // When no answer was ever saved, saved is null and every answer is rejected. The
        // comparison is exact and case-sensitive, applied to text already trimmed by the click
        // handler.
        if (saved != null && saved.equals(answer)) {
            startActivity(new Intent(this, LockReplacePasswordActivity.class));
            finish();
        } else {
            answerView.setError(getString(R.string.al_security_answer_wrong));
        }
    }
}

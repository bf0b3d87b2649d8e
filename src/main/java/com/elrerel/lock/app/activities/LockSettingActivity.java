/*
 * Offers two actions. One button opens LockReplacePasswordActivity to draw a new pattern. The
 * other stores the trimmed text of the answer field under "key_security_question_answer" and
 * closes the screen. onAnswer is package-private, so LockUnlearnPasswordActivity can replace
 * storing with a comparison against the saved answer.
 */
package com.elrerel.lock.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.base.BaseActivity;
import com.elrerel.lock.app.core.LockManager;

/**
 * App lock settings: change the pattern, and set the answer to the security question that lets
 * a forgotten pattern be replaced.
 */
public class LockSettingActivity extends BaseActivity {

    /**
     * Package-private so the subclass can show an error on the same field.
     */
    EditText answerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_security;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        answerView = (EditText) findViewById(R.id.security_answer);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupListeners() {
        // LockUnlearnPasswordActivity hides this button but still gets this listener.
        findViewById(R.id.lock_change_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockSettingActivity.this, LockReplacePasswordActivity.class));
            }
        });
        findViewById(R.id.security_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so an answer of only spaces counts as empty.
                onAnswer(answerView.getText().toString().trim());
            }
        });
    }

    void onAnswer(String answer) {
        // An empty answer is not saved.
        if (!TextUtils.isEmpty(answer)) {
            // Overwrites any earlier answer. An empty answer keeps the screen open.
            LockManager.getInstance().putString("key_security_question_answer", answer);
            finish();
        }
    }
}

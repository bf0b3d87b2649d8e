package com.elrerel.lock.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrerel.lock.ResourceIds;
import com.elrerel.lock.app.base.BaseActivity;
import com.elrerel.lock.app.core.LockManager;

/**
 * Forgotten pattern: the answer to the security question, when it matches the saved one, leads
 * to LockReplacePasswordActivity.
 */
public class LockUnlearnPasswordActivity extends BaseActivity {

    private EditText answerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LockUnlearnPasswordActivity.class));
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_lock_security;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(ResourceIds.id.lock_change_pattern).setVisibility(View.GONE);
        answerView = (EditText) findViewById(ResourceIds.id.security_answer);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupListeners() {
        findViewById(ResourceIds.id.security_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saved = LockManager.getInstance().getString("key_security_question_answer", null);
                if (saved != null && saved.equals(answerView.getText().toString().trim())) {
                    startActivity(new Intent(LockUnlearnPasswordActivity.this, LockReplacePasswordActivity.class));
                    finish();
                } else {
                    answerView.setError(getString(ResourceIds.string.al_security_answer_wrong));
                }
            }
        });
    }
}

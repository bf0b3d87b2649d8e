/*
 * Shows a pattern lock screen that checks a drawn pattern with LockPasswordChecker. On success it
 * moves on to a screen chosen by the lock_from intent extra, or unlocks the app named in
 * lock_package_name. Counted failures reveal the overflow menu, whose forget-password item opens a
 * recovery dialog. That dialog's path depends on whether a security answer is stored, whether
 * GET_ACCOUNTS is granted and whether a Google account exists. When the permission must be
 * requested, the flow resumes in onRequestPermissionsResult through the same dialog field.
 */
package com.elrerel.lock.app.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.base.BaseActivity;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.app.manager.LockPasswordChecker;
import com.elrerel.lock.app.widget.LockPatternView;
import com.elrerel.lock.app.widget.PatternController;
import com.elrerel.lock.databases.LockDatabase;
import com.elrerel.utils.stats.StatisticManager;

import java.io.IOException;
import java.util.List;

public class LockDeleteSelfPasswordActivity extends BaseActivity {

    private LockPasswordChecker gestureHelper;
    private String fromSource;
    private LockDatabase lockManager;
    private String packageName;
    /**
     * Counts only failed patterns of four or more cells. It is never reset here, so once it
     * reaches 3, every later failure opens the overflow menu again.
     */
    private int wrongCount = 0;
    /**
     * Recovery dialog built in showForgetPasswordDialog and reused by onRequestPermissionsResult;
     * it stays null until the forget-password item is first chosen.
     */
    private AlertDialog dialog;

    @Override
    protected void initData() {
        lockManager = new LockDatabase(this);
        // Both extras are read once here. fromSource is compared against four fixed values after a
        // correct pattern, and packageName is used only in the lock_from_finish case.
        packageName = getIntent().getStringExtra("lock_package_name");
        fromSource = getIntent().getStringExtra("lock_from");
        setupPatternView();
        StatisticManager.reportLockShow("unlock_self");
    }

    @Override
    protected void setupListeners() {

    }

    private LockPatternView lockView;
    private PatternController patternListener;


    /**
     * Relies on lockView already having been set by initViews, because the PatternController and
     * the pattern listener are attached to it here.
     */
    private void setupPatternView() {
        gestureHelper = new LockPasswordChecker(this);
        patternListener = new PatternController(lockView);
        patternListener.setPatternListener(new PatternController.PatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> list) {
                // On success, the next step depends on fromSource. lock_from_lock_main_activity
                // opens LockMasterActivity, lock_from_finish unlocks packageName, lock_from_unlock
                // opens LockSettingActivity, and lock_from_setting just closes. All four finish
                // this activity, while any other value leaves it open.
                if (gestureHelper.checkPattern(list)) {
                    StatisticManager.reportUnlockSuccess("unlock_self");
                    lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    if (fromSource.equals("lock_from_lock_main_activity")) {
                        Intent intent = new Intent(LockDeleteSelfPasswordActivity.this, LockMasterActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (fromSource.equals("lock_from_finish")) {
                        lockManager.unlockApp(packageName);
                        finish();
                    } else if (fromSource.equals("lock_from_setting")) {
                        finish();
                    } else if (fromSource.equals("lock_from_unlock")) {
                        startActivity(new Intent(LockDeleteSelfPasswordActivity.this, LockSettingActivity.class));
                        finish();
                    }

                } else {
                    lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Patterns shorter than four cells are shown as wrong but are not counted as
                    // attempts. For example, three failed 5-cell patterns bring wrongCount to 3,
                    // while a 2-cell stroke leaves it unchanged.
                    if (list.size() >= 4) {
                        wrongCount++;
                        if (3 - wrongCount < 0) {
                        } else {
                        }
                    }
                    // From the third counted failure on, the toolbar's overflow menu is opened so
                    // the forget-password item is within reach.
                    if (wrongCount >= 3) {
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.showOverflowMenu();
                    }
                    // The wrong pattern stays visible for 200 ms before hideErrorRunnable clears
                    // it.
                    lockView.postDelayed(hideErrorRunnable, 200);
                }

            }
        });
        lockView.setOnPatternListener(patternListener);
        lockView.setTactileFeedbackEnabled(true);
    }

    private Runnable hideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            lockView.clearPattern();
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lockView = (LockPatternView) findViewById(R.id.unlock_lock_view);

        // These drawables set how grid points look when idle, when the pattern is wrong, when
        // touched, and when touched in a wrong pattern.
        lockView.setGesturePatternItemInside(R.drawable.al_gesture_pattern_self_normal);
        lockView.setResGesturePatternIteInsideWrong(R.drawable.al_gesture_pattern_inside_wrong);
        //点中后颜色
        lockView.setGesturePatternSelected(R.drawable.al_gesture_pattern_self_selected);
        //点错后颜色
        lockView.setGesturePatternSelectedWrong(R.drawable.al_gesture_pattern_selected_wrong);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_delete_self_gesture;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.main_label);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;
        int id = item.getItemId();
        // Home and forget-password are acted on only while the activity is not finishing and
        // menuDisabled is false; otherwise the item falls through to the superclass.
        if (id == android.R.id.home && !isFinishing() && !menuDisabled) {
            finish();
        } else if (id == R.id.forget_pwd && !isFinishing() && !menuDisabled) {
            showForgetPasswordDialog();
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forget_pwd, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            //设置标题
            SpannableString spannableString = new SpannableString(menu.getItem(i).getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        }
        // Hides the second menu item, so the inflated menu must hold at least two items.
        menu.getItem(1).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    private void showForgetPasswordDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lock_dialog_pwd_sercurity, null);

        // The default Continue action opens LockUnlearnPasswordActivity, and Cancel only closes
        // the dialog. The branches below that replace the positive button's click listener
        // override this default.
        dialog = new AlertDialog.Builder(LockDeleteSelfPasswordActivity.this)
                .setNegativeButton(getString(R.string.al_pwd_recovery_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.al_pwd_recovery_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LockUnlearnPasswordActivity.start(LockDeleteSelfPasswordActivity.this);
                    }
                })
                .setView(view)
                .create();
        StatisticManager.logForgetPassword("unlock_self");
        // exist is true when the stored answer still equals the default value, that is, when no
        // security question answer has been saved.
        boolean exist = TextUtils.equals(LockManager.getInstance().getString("key_security_question_answer", "key_security_question_answer_not_set"), "key_security_question_answer_not_set");
        if (exist) {
            StatisticManager.logForgetPassword("unlock_self_pwd_not_set");
            // Without GET_ACCOUNTS the dialog is not shown here. The request uses code 0, and
            // onRequestPermissionsResult continues the flow with the result.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.GET_ACCOUNTS}, 0);
            } else {
                final AccountManager accountManager = AccountManager.get(this);
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                //输入问题处的提示信息
                if (accounts.length != 0) {
                    // The dialog is shown before getButton and findViewById are used, because an
                    // AlertDialog builds its content and buttons only when shown, and getButton
                    // returns null before that.
                    if (!isFinishing() && (dialog != null)) {
                        dialog.show();
                    }
                    ((TextView) (dialog.findViewById(R.id.security_msg)))
                            .setText(getResources().getString(R.string.al_security_google_account_msg));
                    //从输入问题到安全问题的点击事件
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the account framework to confirm the first Google account's
                            // credentials, with the callback delivered on a Handler created on
                            // this thread. The dialog is dismissed at once, before the result
                            // arrives.
                            accountManager.confirmCredentials(accounts[0], new Bundle(),
                                    LockDeleteSelfPasswordActivity.this, new AccountManagerCallback<Bundle>() {
                                        @Override
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            try {
                                                Bundle bnd = future.getResult();
                                                // booleanResult is the key AccountManager uses for
                                                // the confirmation outcome. Only a true result opens
                                                // LockReplacePasswordActivity; a false result or an
                                                // exception opens nothing.
                                                boolean validate = bnd.getBoolean("booleanResult");
                                                if (validate) {
                                                    startActivity(new Intent(LockDeleteSelfPasswordActivity.this,
                                                            LockReplacePasswordActivity.class));
                                                    dialog.dismiss();
                                                }
                                            } catch (OperationCanceledException oce) {
                                                oce.printStackTrace();
                                            } catch (IOException ioe) {
                                                ioe.printStackTrace();
                                            } catch (AuthenticatorException ae) {
                                                ae.printStackTrace();
                                            }
                                        }
                                    }, new Handler());
                            dialog.dismiss();
                        }
                    });
                    // Button colours are set after show for the same reason: the buttons exist
                    // only once the dialog has been shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources()
                            .getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources()
                            .getColor(R.color.font_light_gray));
                } else {
                    // With no Google account, the dialog shows the not-set message, and Continue
                    // goes straight to LockReplacePasswordActivity without any credential check.
                    if (!isFinishing() && (dialog != null)) {
                        dialog.show();
                    }
                    ((TextView) (dialog.findViewById(R.id.security_msg))).setText(getString(R.string.al_security_not_set));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(LockDeleteSelfPasswordActivity.this,
                                    LockReplacePasswordActivity.class));
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources()
                            .getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources()
                            .getColor(R.color.font_light_gray));
                }
            }
        } else {
            // With a stored security answer, the dialog keeps its default Continue action, which
            // opens LockUnlearnPasswordActivity; only the button colours change.
            if (!isFinishing() && (dialog != null)) {
                dialog.show();
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources()
                    .getColor(R.color.colorPrimary));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources()
                    .getColor(R.color.font_light_gray));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the GET_ACCOUNTS requests made in showForgetPasswordDialog and by
        // the retry button below. The permission is checked again directly rather than read from
        // grantResults.
        if (requestCode == 0) {
            // If the permission is still denied, the dialog shows the not-set message and its
            // Continue button asks for the permission again. Each later result then comes back
            // through this method.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                if (!isFinishing() && (dialog != null)) {
                    dialog.show();
                }
                ((TextView)(dialog.findViewById(R.id.security_msg)))
                        .setText(getString(R.string.al_security_not_set));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources()
                        .getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources()
                        .getColor(R.color.font_light_gray));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(LockDeleteSelfPasswordActivity.this,
                                new String[] {Manifest.permission.GET_ACCOUNTS}, 0);
                        dialog.dismiss();
                    }
                });
            } else {
                // Once the permission is granted, this follows the same Google-account branching
                // as showForgetPasswordDialog, with the same dialog text and button handlers.
                final AccountManager accountManager = AccountManager.get(this);
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                //输入问题处的提示信息
                if (accounts.length != 0) {
                    if (!isFinishing() && (dialog != null)) {
                        dialog.show();
                    }
                    ((TextView)(dialog.findViewById(R.id.security_msg)))
                            .setText(getResources().getString(R.string.al_security_google_account_msg));
                    //从输入问题到安全问题的点击事件
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountManager.confirmCredentials(accounts[0], new Bundle(),
                                    LockDeleteSelfPasswordActivity.this, new AccountManagerCallback<Bundle>() {
                                        @Override
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            try {
                                                Bundle bnd = future.getResult();
                                                boolean validate = bnd.getBoolean("booleanResult");
                                                if (validate) {
                                                    startActivity(new Intent(LockDeleteSelfPasswordActivity.this,
                                                            LockReplacePasswordActivity.class));
                                                    dialog.dismiss();
                                                }
                                            } catch (OperationCanceledException oce) {
                                                oce.printStackTrace();
                                            } catch (IOException ioe) {
                                                ioe.printStackTrace();
                                            } catch (AuthenticatorException ae) {
                                                ae.printStackTrace();
                                            }
                                        }
                                    }, new Handler());
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources()
                            .getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources()
                            .getColor(R.color.font_light_gray));
                } else {
                    if (!isFinishing() && (dialog != null)) {
                        dialog.show();
                    }
                    ((TextView) (dialog.findViewById(R.id.security_msg)))
                            .setText(getString(R.string.al_security_not_set));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(LockDeleteSelfPasswordActivity.this,
                                    LockReplacePasswordActivity.class));
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(this.getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(this.getResources().getColor(R.color.font_light_gray));
                }
            }
        }
    }
}

package com.elrerel.lock.app.manager;

import android.content.Context;

import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.app.widget.LockPatternView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Saves and checks the lock pattern. The pattern is kept as the SHA-1 hex digest of its cell
 * indices (row * 3 + column, in drawing order) under "lock_pattern" in LockManager.
 */
public class LockPasswordChecker {

    private static final String KEY_PATTERN = "lock_pattern";

    public LockPasswordChecker(Context context) {
        LockManager.init(context);
    }

    /** False for no pattern, fewer than 4 cells, or none saved yet. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.size() < 4) {
            return false;
        }
        String saved = LockManager.getInstance().getString(KEY_PATTERN, null);
        return saved != null && saved.equals(digest(pattern));
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        LockManager.getInstance().putString(KEY_PATTERN, digest(pattern));
    }

    private static String digest(List<LockPatternView.Cell> pattern) {
        StringBuilder cells = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            cells.append(cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(cells.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

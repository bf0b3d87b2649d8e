/*
 * Drives password recovery under Robolectric: after saving an old pattern and an answer, it
 * answers wrongly and then rightly on LockUnlearnPasswordActivity, then draws a new pattern on the
 * LockReplacePasswordActivity that opens. The final checks read the result through the same
 * LockPasswordChecker and the shared LockManager instance.
 */
package com.elrerel.lock.app.activities;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.app.manager.LockPasswordChecker;
import com.elrerel.lock.app.widget.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A forgotten pattern: only the saved answer leads to a new pattern, which replaces the old one. */
public class LockRecoveryTest extends AppTestCase {

    @Test
    public void onlyTheSavedAnswerLeadsToANewPatternThatReplacesTheOldOne() {
        LockPasswordChecker checker = new LockPasswordChecker(RuntimeEnvironment.getApplication());
        checker.savePattern(cells(0, 1, 2, 5));
        LockManager.getInstance().putBoolean("is_lock", false);
        LockManager.getInstance().putString("key_security_question_answer", "Rex");
        LockUnlearnPasswordActivity activity = Robolectric.buildActivity(LockUnlearnPasswordActivity.class).setup().get();
        EditText answer = (EditText) activity.findViewById(R.id.security_answer);

        // A wrong answer starts nothing and sets an error on the field, so the user stays on this
        // screen.
        answer.setText("rexx");
        activity.findViewById(R.id.security_ok).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(answer.getError());

        // Surrounding spaces are ignored when matching the saved "Rex"; "rexx" differs by a
        // letter, so this says nothing about letter case.
        answer.setText(" Rex ");
        activity.findViewById(R.id.security_ok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockReplacePasswordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Building from the started intent passes on its extras, and idling the main looper runs
        // any work posted during setup before the view is used.
        LockReplacePasswordActivity replace = Robolectric.buildActivity(LockReplacePasswordActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView view = (LockPatternView) replace.findViewById(R.id.unlock_lock_view);
        // The pattern is drawn twice, to enter it and then to confirm it: the screen stays open
        // before each draw and finishes only after the second.
        for (int i = 0; i < 2; i++) {
            assertFalse(replace.isFinishing());
            LockMasterActivityTest.draw(view, 6, 7, 8, 5);
        }
        assertTrue(replace.isFinishing());
        assertTrue(checker.checkPattern(cells(6, 7, 8, 5)));
        assertFalse(checker.checkPattern(cells(0, 1, 2, 5)));
        assertTrue(LockManager.getInstance().isEnabled());
    }

    /**
     * Maps indexes 0 to 8 onto a three-wide grid, e.g. 5 gives Cell.of(1, 2) and 6 gives
     * Cell.of(2, 0).
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int cell : cells) {
            list.add(LockPatternView.Cell.of(cell / 3, cell % 3));
        }
        return list;
    }
}

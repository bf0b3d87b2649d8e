package com.elrerel.lock.app.manager;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrerel.lock.app.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordCheckerTest extends AppTestCase {

    private static List<LockPatternView.Cell> pattern(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int cell : cells) {
            list.add(LockPatternView.Cell.of(cell / 3, cell % 3));
        }
        return list;
    }

    @Test
    public void onlyTheSavedCellsInTheSavedOrderPass() {
        LockPasswordChecker checker = new LockPasswordChecker(RuntimeEnvironment.getApplication());
        assertFalse(checker.checkPattern(pattern(0, 1, 2, 5)));

        checker.savePattern(pattern(0, 1, 2, 5));
        assertTrue(checker.checkPattern(pattern(0, 1, 2, 5)));
        assertFalse(checker.checkPattern(pattern(5, 2, 1, 0)));
        assertFalse(checker.checkPattern(pattern(0, 1, 2, 5, 8)));
        assertFalse(checker.checkPattern(null));

        checker.savePattern(pattern(6, 7, 8));
        assertFalse(checker.checkPattern(pattern(6, 7, 8)));
        checker.savePattern(pattern(6, 7, 8, 5));
        assertTrue(checker.checkPattern(pattern(6, 7, 8, 5)));
        assertFalse(checker.checkPattern(pattern(0, 1, 2, 5)));
    }
}

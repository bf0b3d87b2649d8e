package com.elrerel.lock.app.widget;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest extends AppTestCase {

    private final List<Integer> detected = new ArrayList<>();

    private LockPatternView newView() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.clear();
                for (LockPatternView.Cell cell : pattern) {
                    detected.add(cell.getRow() * 3 + cell.getColumn());
                }
            }
        });
        return view;
    }

    private static void drag(LockPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            float x = 100 * (cells[i] % 3) + 50;
            float y = 100 * (cells[i] / 3) + 50;
            view.onTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static List<Integer> cells(Integer... cells) {
        List<Integer> list = new ArrayList<>();
        for (Integer cell : cells) {
            list.add(cell);
        }
        return list;
    }

    @Test
    public void aDragOverADotSelectsItOnceAndInOrder() {
        LockPatternView view = newView();
        drag(view, 0, 2, 8, 6, 3, 0);
        assertEquals(cells(0, 1, 2, 5, 8, 7, 6, 3), detected);

        drag(view, 0, 8, 1, 0);
        assertEquals(cells(0, 4, 8, 1), detected);

        drag(view, 0, 4, 2, 6);
        assertEquals(cells(0, 4, 2, 6), detected);
    }

    @Test
    public void aPointBetweenDotsSelectsNothing() {
        LockPatternView view = newView();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 250, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 250, 150, 0));
        assertEquals(cells(0, 5), detected);
    }
}

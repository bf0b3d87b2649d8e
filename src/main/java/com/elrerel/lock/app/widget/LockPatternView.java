/*
 * Tracks one drag over a 3x3 grid. onTouchEvent clears the list on down, adds cells through
 * addCellAt as the finger moves, and hands a copy of the list to the OnPatternListener on up;
 * cancel clears it. addCellAt takes hits from cellAt and fills in the middle cell of a straight or
 * diagonal jump. onDraw strokes a path through the chosen cell centres, extended to the finger
 * while drawing, then draws each dot with one of four drawables picked by selection and display
 * mode.
 */
package com.elrerel.lock.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A drag selects each dot it passes through once; lifting the finger reports
 * the selected cells in order. In Wrong mode the dots are drawn with the "wrong" drawables.
 */
public class LockPatternView extends View {

    /**
     * There is one instance per grid position, built once in the static block. The constructor is
     * private, so every Cell comes from Cell.of, and identity comparison matches cells at the same
     * place.
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Row and column must be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Holds the selected cells in drawing order, with no cell twice, because addCellAt checks
     * contains before each add.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    /**
     * True from down until up or cancel. While it is set, onDraw extends the line to touchX,
     * touchY.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;
    private Drawable itemInside;
    private Drawable itemInsideWrong;
    private Drawable itemSelected;
    private Drawable itemSelectedWrong;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // Sets a 6 dp stroke, converted to pixels for this screen's density.
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setGesturePatternItemInside(int resId) {
        itemInside = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setResGesturePatternIteInsideWrong(int resId) {
        itemInsideWrong = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setGesturePatternSelected(int resId) {
        itemSelected = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setGesturePatternSelectedWrong(int resId) {
        itemSelectedWrong = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also puts Wrong back to Correct, so the wrong colour goes away together with the pattern.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch starts a fresh pattern, dropping any cells still shown from the
                // previous one.
                pattern.clear();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Checks the historical points batched into this event first, in order, so a fast
                // swipe still picks up a dot it crossed between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A drag that touched no cell reports nothing. The listener gets a copy, so later
                // clears of this view leave its list unchanged.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
            default:
                // Any other action is left unhandled and returns false.
                return false;
        }
        // Stored for each handled event so onDraw can draw the trailing line to the finger.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /** Adds the cell under the point, and first the cell between it and the last one, if any. */
    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Ignores points outside every dot's hit circle, and cells already used.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowSum = last.row + cell.row;
            int columnSum = last.column + cell.column;
            // Both sums are even only when the jump passes over exactly one cell. For example,
            // from (0,0) to (2,2) the sums are 2 and 2, so (1,1) is added first unless already
            // used. From (0,0) to (1,2) the sums are 1 and 2, so nothing extra is added.
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                Cell middle = Cell.of(rowSum / 2, columnSum / 2);
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
        if (tactileFeedback) {
            // These flags make the feedback fire even when haptics are turned off for the view or
            // system-wide.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /** The cell whose centre is within a third of a cell of the point, so diagonals can pass between dots. */
    private Cell cellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Before layout the size is 0. Without the sign check, a slightly negative x or y would
        // truncate to column or row 0.
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
            return null;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // A point at or past the right or bottom edge gives an index of 3.
        if (row > 2 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // In a 300 by 300 view each cell is 100 px, so a touch counts when it lands within about
        // 33.3 px of a centre such as (150, 150).
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private float centerX(int column) {
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        if (!pattern.isEmpty()) {
            // rewind drops the previous segments but keeps the path's memory for reuse on each
            // frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            linePaint.setColor(wrong ? 0x99FF5252 : 0x991E88E5);
            canvas.drawPath(path, linePaint);
        }
        // Dots are capped at a third of the shorter side so each fits inside its cell.
        int size = (int) (Math.min(getWidth(), getHeight()) / 3f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = pattern.contains(Cell.of(row, column));
                Drawable dot = selected ? (wrong ? itemSelectedWrong : itemSelected) : (wrong ? itemInsideWrong : itemInside);
                // Skips a state whose drawable was never set, leaving that dot undrawn.
                if (dot == null) {
                    continue;
                }
                // A drawable with no intrinsic size is given the full cap. A 48 px drawable in a
                // 300 px view is drawn 48 px wide, centred on its cell.
                int width = Math.min(dot.getIntrinsicWidth() > 0 ? dot.getIntrinsicWidth() : size, size);
                int height = Math.min(dot.getIntrinsicHeight() > 0 ? dot.getIntrinsicHeight() : size, size);
                int left = (int) (centerX(column) - width / 2f);
                int top = (int) (centerY(row) - height / 2f);
                dot.setBounds(left, top, left + width, top + height);
                dot.draw(canvas);
            }
        }
    }
}

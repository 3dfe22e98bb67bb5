/*
 * Turns touches on a 3x3 grid into an ordered list of cells and draws that list as a path. Each
 * touch sample goes from onTouchEvent to onPointer, which hit-tests through cellAt and addHit,
 * records a new cell in both pattern and selected, tells the listener and invalidates. onDraw then
 * reads those fields, with displayMode and the stealth flag, to draw the path and circles.
 * setPatternTheme swaps line colours, width and circle images. A caller judges the list in
 * onPatternDetected and may mark it Wrong or clear it; the next touch-down clears it anyway.
 */
package com.ralsadex.applock.module.lock.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applock.module.theme.store.bean.PatternThemeInfo;
import com.ralsadex.applock.settings.AppLockSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of circles. A finger drawn over them adds each circle it hits to the pattern; lifting
 * the finger with at least one circle hands the pattern to the listener.
 */
public class LockPatternView extends View {

    /** One circle of the grid. */
    public static class PatternCell {
        private final int row;
        private final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        /** Drawn in the line colour. */
        Correct,
        /** Drawn in the error colour, even in stealth mode. */
        Wrong
    }

    /**
     * Called from onTouchEvent; each list handed over is a fresh copy, so the listener may keep
     * it.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    /**
     * Also the base of the digits built by patternToString.
     */
    private static final int SIZE = 3;
    private static final int DEFAULT_LINE_WIDTH_DP = 4;
    private static final int DEFAULT_VIEW_SIZE_DP = 280;
    /** Part of a cell around its centre that counts as a hit. */
    private static final float HIT_FACTOR = 0.35f;

    /**
     * Made once in the constructor and handed out by cellAt, so a given row and column is always
     * the same object.
     */
    private final PatternCell[][] cells = new PatternCell[SIZE][SIZE];
    /**
     * Mirrors pattern: a cell is true exactly when it is in pattern, so addHit can refuse repeats
     * in constant time and a pattern holds at most nine cells.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(SIZE * SIZE);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();

    private OnPatternListener onPatternListener;
    /**
     * Reset to Correct by clearPattern and by a new pattern's first hit, so a Wrong mark lasts
     * until the next attempt starts.
     */
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    /**
     * True from the first hit cell until the finger lifts or the gesture is cancelled; a
     * touch-down between cells leaves it false.
     */
    private boolean patternInProgress;
    /**
     * Last pointer position; it is the loose end of the path while a pattern is in progress.
     */
    private float touchX;
    private float touchY;

    private int lineColor;
    private int lineErrorColor;
    private int circleColor;
    private Drawable defaultCircle;
    private Drawable activeCircle;
    private Drawable errorCircle;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                cells[row][column] = new PatternCell(row, column);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStyle(Paint.Style.FILL);
        // A null theme sets the stock colours and line width, so the paints are ready before any
        // theme is applied.
        setPatternTheme(null);
        // The stored setting means "pattern visible"; every screen starts in the stored mode.
        if (!isInEditMode()) {
            inStealthMode = !AppLockSettings.getInstance(context).isPatternVisible();
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.onPatternListener = listener;
    }

    /**
     * Cells as digits row * 3 + column in drawing order, e.g. the top row left to right is "012".
     */
    public static String patternToString(List<PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(pattern.size());
        for (PatternCell cell : pattern) {
            // Row 1, column 2 gives 1 * 3 + 2 = 5. Each index is 0 to 8, a single digit, so the
            // string has one character per cell.
            builder.append(cell.getRow() * SIZE + cell.getColumn());
        }
        return builder.toString();
    }

    /**
     * Does not call the listener. Only the cancel path in onTouchEvent reports onPatternCleared.
     */
    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                selected[row][column] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Only changes drawing. The mode is put back to Correct by clearPattern or by the next
     * pattern's first hit.
     */
    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    /** In stealth mode the path and the hit circles are not drawn while the pattern is right. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * Line colours, line width and circle images of a theme; null gives the stock look. Ids win
     * over the colour strings and image files of a downloaded theme.
     */
    public void setPatternTheme(PatternThemeInfo theme) {
        int stockLine = getResources().getColor(R.color.lock_pattern_view_success_color);
        int stockError = getResources().getColor(R.color.lock_pattern_view_error_color);
        // Stock width, kept unless the theme gives a width above zero.
        float linePx = DensityUtils.dp2px(DEFAULT_LINE_WIDTH_DP);
        if (theme == null) {
            lineColor = stockLine;
            lineErrorColor = stockError;
            defaultCircle = null;
            activeCircle = null;
            errorCircle = null;
        } else {
            lineColor = resolveColor(theme.getLineColorId(), theme.getLineColor(), stockLine);
            lineErrorColor = resolveColor(theme.getLineColorErrorId(), theme.getLineColorError(), stockError);
            if (theme.getLineWidthDp() > 0) {
                linePx = DensityUtils.dp2px(theme.getLineWidthDp());
            }
            defaultCircle = resolveDrawable(theme.getDefaultCircleId(), theme.getDefaultCircle());
            activeCircle = resolveDrawable(theme.getActiveCircleId(), theme.getActiveCircle());
            errorCircle = resolveDrawable(theme.getErrorCircleId(), theme.getErrorCircle());
        }
        // The colour of undrawn dots comes from resources for every theme.
        circleColor = getResources().getColor(R.color.gray4);
        linePaint.setStrokeWidth(linePx);
        invalidate();
    }

    /**
     * Order: resource id, then colour string, then fallback. Color.parseColor throws
     * IllegalArgumentException for a string it cannot read.
     */
    private int resolveColor(int colorId, String color, int fallback) {
        if (colorId != 0) {
            return getResources().getColor(colorId);
        }
        if (!TextUtils.isEmpty(color)) {
            return Color.parseColor(color);
        }
        return fallback;
    }

    /**
     * Resource id first, then image file. createFromPath gives null for a file it cannot decode;
     * drawCircle then draws a plain dot.
     */
    private Drawable resolveDrawable(int drawableId, String path) {
        if (drawableId != 0) {
            return getResources().getDrawable(drawableId);
        }
        if (!TextUtils.isEmpty(path)) {
            return Drawable.createFromPath(path);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = DensityUtils.dp2px(DEFAULT_VIEW_SIZE_DP);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // resolveSize keeps 280 dp unless the spec sets an exact size or a smaller limit. The
        // smaller side wins so the grid is square, e.g. 1080 by 900 px becomes 900 by 900.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Content width over three, e.g. 900 px with 30 px padding on each side gives 280 px per
        // cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // With those numbers, column 1 is centred at 30 + 280 + 140 = 450 px.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell under (x, y), or null between cells. */
    private PatternCell cellAt(float x, float y) {
        int hitRow = -1;
        int hitColumn = -1;
        for (int i = 0; i < SIZE; i++) {
            // A hit must lie within 0.35 of a cell's size of a centre on each axis: 98 px for 280
            // px cells. The zone is a square, and 84 px bands between zones count as misses. Since
            // 0.35 is under 0.5, at most one row and one column match.
            if (Math.abs(y - centerY(i)) <= cellHeight() * HIT_FACTOR) {
                hitRow = i;
            }
            if (Math.abs(x - centerX(i)) <= cellWidth() * HIT_FACTOR) {
                hitColumn = i;
            }
        }
        if (hitRow < 0 || hitColumn < 0) {
            return null;
        }
        return cells[hitRow][hitColumn];
    }

    /** Adds the cell under (x, y) if it is not in the pattern yet; returns it, or null. */
    private PatternCell addHit(float x, float y) {
        PatternCell cell = cellAt(x, y);
        // Crossing a cell already in the pattern adds nothing. Cells skipped between two samples
        // are not filled in.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return null;
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view declines the gesture, so the touches go to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new attempt drops the last pattern and any Wrong mark. Returning true claims
                // the gesture, so the move and up events arrive here.
                clearPattern();
                onPointer(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples are the points batched into this move. Feeding them in order
                // catches cells the finger crossed between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    onPointer(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                onPointer(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point itself can still add a cell before the pattern is reported.
                onPointer(event.getX(), event.getY());
                patternInProgress = false;
                // A lift with no cell hit reports nothing.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Reports a clear only when a pattern was being drawn; a cancel after the lift
                // keeps the finished pattern.
                if (patternInProgress) {
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void onPointer(float x, float y) {
        // Stored on every sample, hit or not, so the trailing line follows the finger.
        touchX = x;
        touchY = y;
        PatternCell cell = addHit(x, y);
        if (cell != null) {
            // First hit of a gesture: onPatternStart fires once, before the first
            // onPatternCellAdded.
            if (!patternInProgress) {
                patternInProgress = true;
                displayMode = DisplayMode.Correct;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
            }
            if (onPatternListener != null) {
                onPatternListener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        // False only in stealth mode with a Correct mode, so a wrong pattern is shown even when it
        // was hidden while being drawn.
        boolean showPath = !inStealthMode || wrong;

        if (showPath && !pattern.isEmpty()) {
            // rewind empties the path but keeps its storage for reuse on every frame.
            linePath.rewind();
            PatternCell first = pattern.get(0);
            linePath.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                linePath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            // The segment to the finger is drawn only while a pattern is being drawn. After the
            // lift the path ends at the last cell.
            if (patternInProgress) {
                linePath.lineTo(touchX, touchY);
            }
            linePaint.setColor(wrong ? lineErrorColor : lineColor);
            canvas.drawPath(linePath, linePaint);
        }

        // The smaller cell side sizes every circle, so images stay square.
        float side = Math.min(cellWidth(), cellHeight());
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // In stealth mode with a right pattern, hit cells are drawn as unhit.
                boolean hit = showPath && selected[row][column];
                drawCircle(canvas, centerX(column), centerY(row), side, hit, wrong);
            }
        }
    }

    private void drawCircle(Canvas canvas, float cx, float cy, float side, boolean hit, boolean wrong) {
        // Each state's image is chosen on its own: a theme with only a default image still draws
        // plain dots for hit cells.
        Drawable image = !hit ? defaultCircle : (wrong ? errorCircle : activeCircle);
        if (image != null) {
            // The image spans 0.6 of the side, e.g. a 168 px square for 280 px cells, centred on
            // the cell.
            int half = (int) (side * 0.3f);
            image.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            image.draw(canvas);
            return;
        }
        // Without an image a filled dot is drawn: radius 0.15 of the side when hit (42 px for 280
        // px cells), 0.08 otherwise (about 22 px).
        if (hit) {
            circlePaint.setColor(wrong ? lineErrorColor : lineColor);
            canvas.drawCircle(cx, cy, side * 0.15f, circlePaint);
        } else {
            circlePaint.setColor(circleColor);
            canvas.drawCircle(cx, cy, side * 0.08f, circlePaint);
        }
    }
}

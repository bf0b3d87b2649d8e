/*
 * Animation view that pulls running-app icons along shrinking spirals into the view center while a
 * central bitmap spins and then shrinks away. setRunningApps loads the icons and matches their
 * sizes, then initPaths picks a random start angle per app, makes one staggered progress animator
 * per app and starts everything. The spiral paths are built only in the first onMeasure, so the
 * app list must be set before the first measure pass. onDraw places each icon at its progress
 * along its path; redraws come from the spin animator's listener.
 */
package com.elrerel.clean.ui.view.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BoostRotateAnimationView extends View {
    private Matrix matrix;
    private Bitmap[] appIcons;
    private Bitmap centerBitmap;
    private Paint paint;
    private RectF arcBounds;
    private Path[] paths;
    private PathMeasure[] pathMeasures;
    private List<ValueAnimator> animators;
    private List<Float> progresses;
    private AnimatorSet animatorSet;
    private ValueAnimator spinAnimator;
    private Set<Integer> widthSet;
    /**
     * Per-app spiral data, indexed like appIcons. These arrays are static, so every instance
     * shares them and each initPaths call replaces them.
     */
    private static int[] angles;
    private static float[] quadrantAngles;
    private static float[] radii;
    private static float[] centerXs;
    private static float[] centerYs;
    /**
     * Each quarter-turn of a spiral has 0.8 times the radius of the one before.
     */
    private final float shrinkRatio = 0.8f;
    /**
     * Row 0 holds the distinct icon widths, and row 1 holds how many icons have each width.
     */
    private int[][] widthCounts;
    private int iconSize; // most common icon width, quartered after scaling the icons
    private float staggerDelay;
    private int appCount;
    private float viewSize;
    private int measureCount = 0;
    private float spinProgress;
    private float[] position;     // current position
    private float[] tangent;      // current tangent
    private float[] pathLengths;
    private DisplayMetrics displayMetrics;

    public BoostRotateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
        Log.d("view", displayMetrics.densityDpi + "");
        widthSet = new HashSet<>();
        paint = new Paint();
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.clean_black_hole_img);
        position = new float[2];
        tangent = new float[2];
        matrix = new Matrix();
        animators = new ArrayList<>();
        progresses = new ArrayList<>();
        animatorSet = new AnimatorSet();
        spinAnimator = ObjectAnimator.ofFloat(0f, 4f);
        spinAnimator.setRepeatCount(0);
        spinAnimator.setDuration(4800l);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureCount++;
        // Paths depend on the view size, so they are built once from the first measure pass; later
        // passes reuse them.
        if (measureCount == 1) {
            viewSize = MeasureSpec.getSize(widthMeasureSpec);
            Log.d("view", viewSize + "");
            for (int i = 0; i < appCount; i++) {
                // The radius scales with width at 400 px per 1080 px, so a 720 px wide view gets
                // about 266.7.
                radii[i] = (MeasureSpec.getSize(widthMeasureSpec) / 1080.0f) * 400f;
                // Chooses the spiral's start center so that, after ten shrinking quarter-turns,
                // the last arc is centered on the view center.
                float[] startPositions = computePosition(angles[i], 10, MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.getSize(heightMeasureSpec) / 2, radii[i]);
                centerXs[i] = startPositions[0];
                centerYs[i] = startPositions[1];
                buildSpiralPath(10, radii[i], centerXs[i], centerYs[i], angles[i], quadrantAngles[i], paths[i]);
                pathMeasures[i] = new PathMeasure(paths[i], false);
                pathLengths[i] = pathMeasures[i].getLength();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < appCount; i++) {
            PathMeasure pathMeasure = pathMeasures[i];
            float pathLength = pathLengths[i];
            // Progress 0 is the outer start of the path, and 1 is its end near the view center.
            pathMeasure.getPosTan(progresses.get(i) * pathLength, position, tangent);
            matrix.reset();
            // Icons shrink and fade linearly with progress; at 0.25 an icon is drawn at 75% size
            // with alpha 191.
            matrix.setScale(1f - progresses.get(i), 1f - progresses.get(i));
            float rotateDegrees = (float) (Math.atan2(tangent[1], tangent[0]) * 180.0 / Math.PI);     //求图标中心点的切线旋转角度
            // Turns the icon to follow the path direction, pivoting at (iconSize, iconSize), which
            // the translation then places on the path point.
            matrix.postRotate(rotateDegrees, iconSize, iconSize);
            matrix.postTranslate(position[0] - iconSize, position[1] - iconSize);   //平移到目标位置
            paint.setAlpha((int) ((1f - progresses.get(i)) * 255f));
            // An icon whose animator has not started yet still has progress 0 and is not drawn.
            if (progresses.get(i) != 0f) {
                canvas.drawBitmap(appIcons[i], matrix, paint);
            }
        }

        matrix.reset();
        Log.d("view", centerBitmap.getWidth() + "");
        matrix.postTranslate((getWidth() - centerBitmap.getWidth()) / 2, (getHeight() / 2) - centerBitmap.getHeight() / 2);
        matrix.postRotate(359f * spinProgress, getWidth() / 2, getHeight() / 2);
        // Full size until the spin value reaches 3.5, then the bitmap shrinks linearly to nothing
        // at 4; at 3.75 the scale is 0.5.
        matrix.postScale(spinProgress >= 3.5 ? 2 * (4 - spinProgress) : 1f, spinProgress >= 3.5 ? 2 * (4 - spinProgress) : 1f, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(centerBitmap, matrix, null);
    }

    public void setRunningApps(List<RunningAppInfo> runningApps) {
        appCount = runningApps.size();
        appIcons = new Bitmap[appCount];
        for (int i = 0; i < runningApps.size(); i++) {
            Drawable icon = runningApps.get(i).getIcon();
            // Only icons whose class is exactly BitmapDrawable keep their own bitmap; any other
            // drawable, subclasses included, gets the fallback resource.
            if (!"android.graphics.drawable.BitmapDrawable".equals(icon.getClass().getName())) {
                appIcons[i] = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_other);
            } else {
                appIcons[i] = ((BitmapDrawable) icon).getBitmap();
            }
            widthSet.add(appIcons[i].getWidth());
        }
        widthCounts = new int[2][widthSet.size()];

        Iterator<Integer> it = widthSet.iterator();
        int m = 0;
        while (it.hasNext()) {
            widthCounts[0][m] = it.next();
            m++;
        }

        for (int k = 0; k < appCount; k++) {
            for (int i = 0; i < widthSet.size(); i++) {
                if (widthCounts[0][i] == appIcons[k].getWidth()) {
                    widthCounts[1][i]++;
                }
            }
        }

        // The comparison is strictly greater, so on a tie the first width in the set's iteration
        // order wins.
        int max = 0;
        for (int i = 0; i < widthSet.size(); i++) {
            if (widthCounts[1][i] > max) {
                max = widthCounts[1][i];
                iconSize = widthCounts[0][i];
            }
        }

        // Icons of other widths are re-encoded as PNG and decoded with an integer sample size, the
        // width ratio rounded to 2, 3 or 4. For example, common width 96 and a 192 icon give ratio
        // 2, sample size 2 and width 96. Ratios below 1.5, or of 4.5 and above, keep sample size
        // 1.
        for (int i = 0; i < appCount; i++) {
            if (appIcons[i].getWidth() != iconSize) {
                int scale = 1;
                if ((float) appIcons[i].getWidth() / iconSize >= 1.5 && (float) appIcons[i].getWidth() / iconSize < 2.5) {
                    scale = 2;
                }
                if ((float) appIcons[i].getWidth() / iconSize >= 2.5 && (float) appIcons[i].getWidth() / iconSize < 3.5) {
                    scale = 3;
                }
                if ((float) appIcons[i].getWidth() / iconSize >= 3.5 && (float) appIcons[i].getWidth() / iconSize < 4.5) {
                    scale = 4;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                appIcons[i].compress(Bitmap.CompressFormat.PNG, 100, out);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                appIcons[i] = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size(), options);
            }
        }
        // Quartered, so 96 becomes 24; onDraw uses this value as the icon pivot and offset.
        iconSize = iconSize / 2;
        iconSize = iconSize / 2;
        // Integer division: 3 apps give 333. An empty list gives 0.
        staggerDelay = appCount == 0 ? 0 : 1000 / appCount;
        initPaths();
    }

    private void startAnimations() {
        spinAnimator.start();
        animatorSet.start();
    }

    public void stopAnimations() {
        spinAnimator.cancel();
        animatorSet.cancel();
    }

    private void initPaths() {
        paths = new Path[appCount];
        pathMeasures = new PathMeasure[appCount];
        pathLengths = new float[appCount];
        angles = new int[appCount];
        quadrantAngles = new float[appCount];
        radii = new float[appCount];
        centerXs = new float[appCount];
        centerYs = new float[appCount];
        for (int i = 0; i < appCount; i++) {
            progresses.add(0f);
        }
        for (int i = 0; i < appCount; i++) {
            paths[i] = new Path();
            // Random start angle from 0 to 359 degrees; quadrantAngles holds it rounded down to a
            // multiple of 90, so 130 gives 90.
            angles[i] = (int) (Math.random() * 360);
            quadrantAngles[i] = (angles[i] / 90) * 90;
            final ValueAnimator progressAnimator = ObjectAnimator.ofFloat(0f, 1f);
            progressAnimator.setRepeatCount(0);
            progressAnimator.setDuration(4000l);
            progressAnimator.setInterpolator(new AccelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    // The animator's place in the list matches its app's index in progresses
                    // because both lists are appended in app order.
                    int index = animators.indexOf(progressAnimator);
                    progresses.set(index, progress);
                }
            });
            animators.add(progressAnimator);
        }
        for (int i = 0; i < appCount; i++) {
            // App i starts staggerDelay * i ms after the set starts, so every start falls within
            // the first second; each animator then runs for 4 s.
            animatorSet.play(animators.get(i)).after((int) (staggerDelay * i));
        }
        startAnimations();
    }

    /**
     * Draws a first arc from angle to the next multiple of 90 degrees (130 sweeps 50, up to 180),
     * then circleNumber quarter arcs. Before each arc, the center moves 0.2 of the radius toward
     * that arc's start point and the radius becomes 0.8 of itself, so each arc starts where the
     * last one ended. With radius 400 and ten turns, the last radius is about 43.
     */
    public void buildSpiralPath(int circleNumber, float radius, float centerX, float centerY, int angle, float quadrantAngle, Path path) {
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(arcBounds, angle, 90 - (angle % 90), false);
        for (int m = angle / 90; m < angle / 90 + circleNumber; m++) {
            if (quadrantAngle == 360f) {
                quadrantAngle = 0f;
            }
            quadrantAngle += 90f;
            // m % 4 = 0, 1, 2, 3 matches arcs starting at 90, 180, 270 and 360 degrees (screen y
            // points down), and the center shifts down, left, up or right.
            switch (m % 4) {
                case 0:
                    centerY += radius - (shrinkRatio * radius);
                    break;
                case 1:
                    centerX -= radius - (shrinkRatio * radius);
                    break;
                case 2:
                    centerY -= radius - (shrinkRatio * radius);
                    break;
                case 3:
                    centerX += radius - (shrinkRatio * radius);
                    break;
                default:
                    break;
            }
            radius = radius * shrinkRatio;
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            path.arcTo(arcBounds, quadrantAngle, 90f, false);
        }
    }

    /**
     * Walks buildSpiralPath's center shifts backwards from the target end point (startX, startY).
     * It starts from the final radius, radius * 0.8^circleNumber, and grows it by 1.25 each step,
     * moving the point by 0.25 of the current radius, which equals 0.2 of the radius before that
     * shrink. Index i runs one above buildSpiralPath's m, so i % 4 = 1 undoes the downward shift
     * of m % 4 = 0.
     */
    public float[] computePosition(int angle, int circleNumber, float startX, float startY, float radius) {
        float[] originPositions = new float[2];
        float r = (float) (radius * Math.pow(shrinkRatio, circleNumber));
        originPositions[0] = startX;
        originPositions[1] = startY;
        for (int i = angle / 90 + circleNumber; i > angle / 90; i--) {
            switch (i % 4) {
                case 0:
                    originPositions[0] -= 0.25 * r;
                    break;
                case 1:
                    originPositions[1] -= 0.25 * r;
                    break;
                case 2:
                    originPositions[0] += 0.25 * r;
                    break;
                case 3:
                    originPositions[1] += 0.25 * r;
                    break;
            }
            r = (float) (r * 1.25);
        }
        return originPositions;
    }

}

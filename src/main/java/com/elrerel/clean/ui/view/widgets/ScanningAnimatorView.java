/*
 * Keeps a list of RippleCircle objects. A posted Runnable adds one every 150 ms while the view is
 * running, and onDraw draws the list. Each circle receives this view. onDraw drops circles whose
 * isFinished is true, so the list shrinks only when a frame is drawn. start and stop toggle the
 * spawner through the view's message queue, and detaching stops it.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Battery analysis scan: while running, white ripple circles leave the centre towards random
 * points of the rim and fade out. stop() spawns no more; those under way finish.
 */
public class ScanningAnimatorView extends View {

    private static final long SPAWN_INTERVAL_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleCircle> circles = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Keeps start from posting a second spawner while one is already scheduled.
     */
    private boolean running;
    /**
     * Increments with each circle, so every circle gets a distinct value.
     */
    private int tag;

    private final Runnable spawner = new Runnable() {
        @Override
        public void run() {
            // reach is half the smaller side, so every target lies on the largest circle centred
            // in the view.
            float cx = getWidth() / 2f, cy = getHeight() / 2f, reach = Math.min(cx, cy);
            double direction = random.nextDouble() * 2 * Math.PI;
            // The starting radius is 2 to 6 percent of reach; for example, reach 150 gives 3 to 9
            // px.
            float radius = reach * (0.02f + 0.04f * random.nextFloat());
            RippleCircle circle = new RippleCircle(cx, cy,
                    cx + (float) Math.cos(direction) * reach, cy + (float) Math.sin(direction) * reach,
                    radius, null, 200f, tag++, ScanningAnimatorView.this);
            circles.add(circle);
            circle.startAnimation();
            // Reposts itself, so spawning continues until stop removes the pending callback.
            postDelayed(this, SPAWN_INTERVAL_MS);
        }
    };

    public ScanningAnimatorView(Context context) {
        this(context, null);
    }

    public ScanningAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        post(spawner);
    }

    public void stop() {
        running = false;
        // Dropping the pending spawn ends the stream, while circles already in the list keep being
        // drawn.
        removeCallbacks(spawner);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Removing through the iterator avoids a ConcurrentModificationException while finished
        // circles are pruned during the loop.
        Iterator<RippleCircle> iterator = circles.iterator();
        while (iterator.hasNext()) {
            RippleCircle circle = iterator.next();
            if (circle.isFinished()) {
                iterator.remove();
            } else {
                circle.draw(canvas, paint);
            }
        }
    }
}

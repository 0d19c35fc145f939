// Stand-in for DouYinLoadingDrawable (not served): an animated spinner (a turning arc).
package com.mario.library.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class DouYinLoadingDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final int size = (int) (36 * Resources.getSystem().getDisplayMetrics().density);
    private boolean running;
    private int angle;

    public DouYinLoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFE2C55);
    }

    @Override
    public void draw(Canvas canvas) {
        float stroke = Math.min(getBounds().width(), getBounds().height()) / 10f;
        paint.setStrokeWidth(stroke);
        arc.set(getBounds());
        arc.inset(stroke, stroke);
        canvas.drawArc(arc, angle, 270, false, paint);
    }

    @Override
    public void run() {
        angle = (angle + 12) % 360;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

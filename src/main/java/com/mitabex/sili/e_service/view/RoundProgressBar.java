/*
 * Draws a grey full circle with an orange arc over it, whose sweep is the share of progress out of
 * MAX, plus the number itself in the middle.
 */
package com.mitabex.sili.e_service.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环倒计时进度条，满为120（秒），可在子线程中setProgress
 */
public class RoundProgressBar extends View {
    private static final int MAX = 120;
    private int progress = MAX;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate only schedules a redraw, so onDraw reads the new value on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 5 dp ring width is converted to pixels. Example: at density 2 the ring is 10 px, and
        // a 100×80 px view gets radius 80/2 − 10 = 30.
        float ringWidth = 5 * getResources().getDisplayMetrics().density;
        // The ring width is subtracted so the stroke, which is centred on the path, stays inside
        // the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0xFF, 0x88, 0x00));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // −90 starts the arc at twelve o'clock, and it sweeps clockwise. The float 360f avoids
        // integer division, so progress 45 sweeps 135 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is lowered by radius/6 so the digits sit near the vertical centre, not
        // above it.
        canvas.drawText(String.valueOf(progress), cx, cy + radius / 6, paint);
    }
}

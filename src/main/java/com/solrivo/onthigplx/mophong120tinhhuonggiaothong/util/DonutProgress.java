/*
 * A custom View that draws a ring-shaped progress indicator with a text in its centre. Each setter
 * filters or clamps its input and then calls invalidate, and onDraw recomputes all sizes from the
 * view's smaller side on every pass. The state consists of max (default 100), progress, the
 * finished colour and the centre text.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring with the finished part drawn over it from the top, clockwise, and a
 * text in the middle.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int max = 100;
    private int progress;
    private String text = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(33, 33, 33));
    }

    public void setText(String text) {
        // Null is turned into the empty string, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setMax(int max) {
        // A max of zero or below is ignored, which keeps the division in onDraw away from zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Progress is clamped against the current max, so max should be set first. With max 100,
        // setProgress(150) stores 100, and a later setMax(200) keeps it at 100, which is half the
        // ring.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side. On a 200 px view it is 20 px, and the arc rectangle
        // runs from 10 to 190, so the stroke stays inside the view; everything is drawn in the
        // top-left square.
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.rgb(224, 224, 224));
        // The full grey ring is drawn first, so the coloured arc drawn next lies on top of it.
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(finishedStrokeColor);
        // Starting at -90 degrees puts zero at the top, and the sweep goes clockwise. The float
        // math keeps fractions: 30 of 120 gives 90 degrees, a quarter of the ring.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, ringPaint);
        textPaint.setTextSize(size / 3f);
        // The text size is a third of the side. The baseline is the centre shifted by half of
        // descent plus ascent, where ascent is negative, which centres the glyphs vertically.
        canvas.drawText(text, size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

/*
 * Draws a dial from the view's current size on every frame: a grey track, then the caller's bands
 * over it, then a needle from the centre and the value as text. The minimum and maximum come from
 * layout attributes, 0 and 100 by default. A new value is applied either at once or through a
 * half-second animator that redraws on each step. Each new value cancels an animation still
 * running, so the needle always moves toward the latest value.
 */
package com.solmedor.smartship.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solmedor.smartship.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Round dial. Its scale is a 300-degree arc from 120 to 420 degrees (clockwise from three o'clock),
 * minValue at the start and maxValue at the end; coloured bands lie on the arc and a needle points
 * at the current value, which is also written below the centre.
 */
public class DashboardView extends View {
    private static final float START_ANGLE = 120;
    private static final float SWEEP_ANGLE = 300;

    private int mMaxValue;
    private int mMinValue;
    private float mRealTimeValue;
    /**
     * Replaced as a whole by setStripeHighlightColorAndRange; onDraw iterates it, so it must not
     * be null.
     */
    private List<HighlightCR> mStripes = new ArrayList<>();
    private ValueAnimator mAnimator;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final DecimalFormat mFormat = new DecimalFormat("#.#");

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        mMaxValue = a.getInteger(R.styleable.DashboardView_maxValue, 100);
        mMinValue = a.getInteger(R.styleable.DashboardView_minValue, 0);
        a.recycle();
        // The needle rests at the minimum until the first value arrives.
        mRealTimeValue = mMinValue;

        mArcPaint.setStyle(Paint.Style.STROKE);
        mNeedlePaint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show at the next redraw.
     */
    public void setStripeHighlightColorAndRange(List<HighlightCR> stripes) {
        mStripes = stripes;
        invalidate();
    }

    /**
     * With animate true the needle moves to the value over half a second.
     */
    public void setRealTimeValue(float value, boolean animate) {
        // Cancelling first keeps an older animation's updates from overwriting the new value.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            mRealTimeValue = value;
            invalidate();
            return;
        }
        // Starts from the value shown now, possibly partway through an earlier animation, so the
        // needle moves on from where it is instead of jumping.
        mAnimator = ValueAnimator.ofFloat(mRealTimeValue, value);
        mAnimator.setDuration(500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRealTimeValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shorter side sets the dial's size, which keeps it round in a non-square view. A
        // 240x300 view gives size 240, stroke 20 and radius 100, so the stroke's outer edge sits
        // 10 inside the shorter side.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2 - stroke;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        // Bands are drawn after the track so they cover it. Their angles are absolute degrees,
        // measured like START_ANGLE, not values on the scale.
        for (HighlightCR stripe : mStripes) {
            mArcPaint.setColor(stripe.getColor());
            canvas.drawArc(mArcRect, stripe.getStartAngle(), stripe.getSweepAngle(), false, mArcPaint);
        }

        // The needle is clamped to the scale, but the text below shows the unclamped value. With
        // min 0, max 100 and value 50, the angle is 120 + 300 * 50 / 100 = 270 degrees, which
        // points straight up because the canvas y axis points down.
        float value = Math.max(mMinValue, Math.min(mMaxValue, mRealTimeValue));
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * (value - mMinValue) / (mMaxValue - mMinValue));
        // The needle stops one stroke width short of the arc's centre line.
        float needle = radius - stroke;
        mNeedlePaint.setStrokeWidth(stroke / 3);
        canvas.drawLine(cx, cy, cx + (float) (needle * Math.cos(angle)), cy + (float) (needle * Math.sin(angle)), mNeedlePaint);
        canvas.drawCircle(cx, cy, stroke / 2, mNeedlePaint);

        mTextPaint.setTextSize(size / 7);
        canvas.drawText(mFormat.format(mRealTimeValue), cx, cy + radius * 0.7f, mTextPaint);
    }
}

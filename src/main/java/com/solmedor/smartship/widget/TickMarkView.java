/*
 * Draws a vertical bar gauge: a column of right-aligned labels, a scale of major and minor ticks,
 * and a bar whose filled part rises from the bottom in proportion to the current value between a
 * minimum and a maximum. The constructor reads styled attributes once. initObjects then builds the
 * paints, and initSizes derives the spacing, the desired size and the label strings from them;
 * onMeasure and both draw methods only read these derived fields. Setters that change sizes,
 * range, tick counts or value rerun initSizes before invalidating. An animated value change is
 * handed to an inner Handler, which steps the shown value by one unit per message until it reaches
 * the target.
 */
package com.solmedor.smartship.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solmedor.smartship.R;

public class TickMarkView extends View {

    // 默认情况下图形动画（条形实心部分从小变到规定尺寸大小）动画开关
    private boolean mAnimEnable = false;
    // 默认图形变化动画时间
    private long mDuration = 500;
    // 条形实心部分宽度
    private int mSolidWidth;
    // 条形实心部分高度
    private int mSolidHeight;
    // 条形实心部分背景色
    private int mBackgroundColor;
    // 条形实心部分前景色
    private int mForegroundColor;
    // 大刻度数
    private int mBigSliceCount;
    // 大刻度所占用的小刻度数目
    private int mSliceCountInOneBigSlice;
    // 刻度颜色
    private int mSliceColor;
    // 刻度值的大小
    private int mSliceTextSize;
    // 刻度值的颜色
    private int mSliceTextColor;
    // 最大刻度值
    private int mMaxValue;
    // 最小刻度值
    private int mMinValue;
    // 条形实心部分值，规定尺寸值
    private float mRealTimeValue;
    // 整个背景层背景色
    private int mBgColor;

    // 刻度值
    private String[] mGraduations;
    // 大刻度宽度
    private int mBigSliceLength;
    // 小刻度宽度
    private int mSmallSliceLength;
    // 大刻度之间的间隔
    private float mBigSpace;
    // 小刻度之间的间隔
    private float mSmallSpace;

    // 刻度值最大宽度
    private int mSliceTextMaxLength;
    // 整体的宽度
    private int mViewWidth;
    // 整体的高度一般是条形实心部分的高度加上值文字高度
    private int mViewHeight;

    // 内边距：指背景边沿距离内层控件的距离
    private int mPadding;
    // 刻度值与刻度之间的间距
    private int mSpaceLabelAndMark;
    // 刻度与实心条之间的间距
    private int mSpaceMarkAndSolid;

    /**
     * Pixel origins shared by drawGraduations and drawSolid: the baseline of the top label, the
     * left end of the tick marks, and the y of the top tick, which is also the top of the bar.
     */
    private float mStartTextY;
    private float mStartLineX;
    private float mStartLineY;

    // 前景画笔
    private Paint mPaintSolidFg;
    // 背景画笔
    private Paint mPaintSolidBg;
    // 刻度画笔
    private Paint mPaintSliceLine;
    // 刻度值画笔
    private Paint mPaintSliceText;

    /**
     * Runs the step-by-step value animation. Each setCurrentValue overload first removes its
     * pending messages, so at most one animation chain is queued.
     */
    private AnimationHandler mHandler;

    /**
     * Reused as the output of getTextBounds when measuring label text. The two RectF fields hold
     * the most recent bar rectangles drawn.
     */
    private Rect mRectSliceText;
    private RectF mRectSolidFg;
    private RectF mRectSolidBg;

    public TickMarkView(Context context) {
        this(context, null);
    }

    public TickMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickMarkView, defStyleAttr, 0);
        // Dimensions come back as whole pixels. When an attribute is absent, the defaults are
        // given in dp or sp and converted through the display metrics.
        mSolidWidth = a.getDimensionPixelOffset(R.styleable.TickMarkView_solidWidth, dpToPx(35));
        mSolidHeight = a.getDimensionPixelOffset(R.styleable.TickMarkView_solidHeight, dpToPx(100));
        mBackgroundColor = a.getColor(R.styleable.TickMarkView_backgroundColor, Color.LTGRAY);
        mForegroundColor = a.getColor(R.styleable.TickMarkView_foregroundColor, Color.RED);
        mBigSliceCount = a.getInteger(R.styleable.TickMarkView_bigSliceCount, 7);
        mSliceCountInOneBigSlice = a.getInteger(R.styleable.TickMarkView_sliceCountInOneBigSlice, 2);
        mSliceColor = a.getColor(R.styleable.TickMarkView_sliceColor, Color.GRAY);
        mSliceTextSize = a.getDimensionPixelOffset(R.styleable.TickMarkView_sliceTextSize, spToPx(10));
        mSliceTextColor = a.getColor(R.styleable.TickMarkView_sliceTextColor, Color.GRAY);
        mMaxValue = a.getInteger(R.styleable.TickMarkView_maxValue, 100);
        mMinValue = a.getInteger(R.styleable.TickMarkView_minValue, 0);
        mRealTimeValue = a.getFloat(R.styleable.TickMarkView_realTimeValue, 50f);
        mBgColor = a.getColor(R.styleable.TickMarkView_bgColor, Color.WHITE);
        a.recycle();

        // initObjects must run first because initSizes measures label text with mPaintSliceText,
        // which initObjects creates.
        initObjects();
        initSizes();
    }

    // 获取刻度数（大刻度）
    private String[] getMeasureNumbers() {
        // The array has one more entry than there are major slices, since both ends of the scale
        // get a label. The ends are set to the exact min and max strings rather than computed.
        String[] numbers = new String[mBigSliceCount + 1];
        for (int i = 0; i <= mBigSliceCount; i++) {
            if (i == 0) {
                numbers[i] = String.valueOf(mMinValue);
                continue;
            } else if (i == mBigSliceCount) {
                numbers[i] = String.valueOf(mMaxValue);
                continue;
            }
            // The range is multiplied by i before the integer division, so each label is the value
            // at its tick, truncated. With 0..100 and 7 slices the labels read 0, 14, 28, 42, 57,
            // 71, 85, 100.
            numbers[i] = String.valueOf((mMaxValue - mMinValue) * i / mBigSliceCount + mMinValue);
        }
        return numbers;
    }

    private void initObjects() {
        mPaintSolidBg = new Paint();
        mPaintSolidBg.setAntiAlias(true);
        mPaintSolidBg.setColor(mBackgroundColor);
        mPaintSolidBg.setStyle(Paint.Style.FILL);

        mPaintSolidFg = new Paint();
        mPaintSolidFg.setAntiAlias(true);
        mPaintSolidFg.setColor(mForegroundColor);
        mPaintSolidFg.setStyle(Paint.Style.FILL);

        mPaintSliceLine = new Paint();
        mPaintSliceLine.setAntiAlias(true);
        mPaintSliceLine.setColor(mSliceColor);
        mPaintSliceLine.setStrokeWidth(dpToPx(1));

        mPaintSliceText = new Paint();
        mPaintSliceText.setAntiAlias(true);
        mPaintSliceText.setColor(mSliceTextColor);
        mPaintSliceText.setStyle(Paint.Style.STROKE);
        mPaintSliceText.setTextSize(mSliceTextSize);

        mRectSolidBg = new RectF();
        mRectSolidFg = new RectF();
        mRectSliceText = new Rect();
        // Handler's no-argument constructor binds to the Looper of the thread that builds the
        // view, so animation steps run on that thread.
        mHandler = new AnimationHandler();
    }

    private void initSizes() {
        // 初始化各种尺寸
        mSmallSliceLength = mBigSliceLength = mSolidWidth / 5;
        // Minor ticks are 3dp shorter than major ticks. With the 35dp default width at density 1,
        // a major tick is 7px and a minor tick 4px.
        mSmallSliceLength -= dpToPx(3);

        // With the defaults (100px bar, 7 major slices, 2 per major), major ticks are about
        // 14.29px apart and minor ticks about 7.14px.
        mBigSpace = (float) mSolidHeight / mBigSliceCount;
        mSmallSpace = mBigSpace / mSliceCountInOneBigSlice;

        mPadding = dpToPx(3);
        mSpaceLabelAndMark = dpToPx(2);
        mSpaceMarkAndSolid = dpToPx(4);

        String maxVal = String.valueOf(mMaxValue);
        String minVal = String.valueOf(mMinValue);

        // 获得文字宽度
        mPaintSliceText.getTextBounds(minVal, 0, minVal.length(), mRectSliceText);
        int minValWidth = mRectSliceText.width();
        mPaintSliceText.getTextBounds(maxVal, 0, maxVal.length(), mRectSliceText);
        // The label column width is that of the wider of mMinValue's and mMaxValue's texts.
        // drawGraduations right-aligns every label to this width.
        mSliceTextMaxLength = Math.max(mRectSliceText.width(), minValWidth);
        // After the second getTextBounds call, mRectSliceText holds the bounds of the max-value
        // text, so its height sets the vertical room reserved for labels.
        int sliceTextHeight = mRectSliceText.height();

        // 计算控件尺寸
        mViewWidth = mSolidWidth + mSliceTextMaxLength + mBigSliceLength
                + 2 * mPadding + mSpaceLabelAndMark + mSpaceMarkAndSolid
                + getPaddingLeft() + getPaddingRight();
        mViewHeight = mSolidHeight + sliceTextHeight + 2 * mPadding + getPaddingTop() + getPaddingBottom();

        // 计算各种边沿距离
        FontMetrics fontMetrics = mPaintSliceText.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;

        // The top tick sits half a label height below the padding, so the top label, which is
        // centred on it, is not cut off at the view's top edge.
        mStartLineY = mPadding + mRectSliceText.height() / 2;
        // FontMetrics.top is negative. Subtracting half the font box height and then top gives a
        // baseline that centres the text's full font box on the tick line.
        mStartTextY = mStartLineY - (bottom - top) / 2 - top;
        // The ticks start after the label column and the gap between label and tick, so the labels
        // end mStartLineX minus mPadding minus the gap from the left edge.
        mStartLineX = mPadding + mSliceTextMaxLength + mSpaceLabelAndMark;
        mGraduations = getMeasureNumbers();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int inWidth = MeasureSpec.getSize(widthMeasureSpec);
        int inHeight = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED mode matches neither case below, so it keeps these desired sizes.
        int desireWidth = mViewWidth;
        int desireHeight = mViewHeight;

        // AT_MOST 不超过给定尺寸的期望尺寸；EXACTLY 按照当前所设置宽高即可；UNSPECIFIED 使用期望尺寸。
        // mViewWidth、mViewHeight 保持期望尺寸，供之后的测量使用。
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                desireWidth = Math.min(desireWidth, inWidth);
                break;
            case MeasureSpec.EXACTLY:
                desireWidth = inWidth;
                break;
        }

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                desireHeight = Math.min(desireHeight, inHeight);
                break;
            case MeasureSpec.EXACTLY:
                desireHeight = inHeight;
                break;
        }
        setMeasuredDimension(desireWidth, desireHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景
        if (mBgColor != 0)
            canvas.drawColor(mBgColor);

        // 绘制刻度
        drawGraduations(canvas);

        // 绘制条形值
        drawSolid(canvas);
    }

    // 绘制刻度
    private void drawGraduations(Canvas canvas) {
        for (int i = 0; i <= mBigSliceCount; i++) {
            // 刻度值
            String scaleLabel = mGraduations[mBigSliceCount - i];
            mPaintSliceText.getTextBounds(scaleLabel, 0, scaleLabel.length(), mRectSliceText);
            int scaleLabelX = mRectSliceText.width();
            // Drawing at mSliceTextMaxLength minus the label's own width right-aligns every label
            // to the widest one.
            canvas.drawText(scaleLabel, mSliceTextMaxLength - scaleLabelX, mStartTextY + (i * mBigSpace), mPaintSliceText);

            // 绘制大刻度
            float startLineY = mStartLineY + (i * mBigSpace);
            canvas.drawLine(mStartLineX, startLineY, mStartLineX + mBigSliceLength, startLineY, mPaintSliceLine);

            // 绘制小刻度
            if (i < mBigSliceCount) {
                // j runs from 1 to one less than the count, because j = 0 and the last position
                // coincide with major ticks. With 2 per major slice, one minor tick is drawn
                // halfway.
                for (int j = 1; j < mSliceCountInOneBigSlice; j++) {
                    // Minor ticks end at the same x as major ticks, so the shorter marks hang off
                    // the axis line toward the labels.
                    canvas.drawLine(mStartLineX + mBigSliceLength - mSmallSliceLength, startLineY
                            + j * mSmallSpace, mStartLineX + mBigSliceLength, startLineY + mSmallSpace * j,
                            mPaintSliceLine);
                }
            }
        }

        // 绘制刻度中间轴
        float farX = mStartLineX + mBigSliceLength;
        canvas.drawLine(farX, mStartLineY, farX, mStartLineY + mSolidHeight, mPaintSliceLine);
    }

    // 绘制条幅实心带
    private void drawSolid(Canvas canvas) {
        // Corner radius of the bar, and also the height of the square patch drawn over the bottom
        // corners.
        int border = dpToPx(3);
        float startSolidX = mStartLineX + mBigSliceLength + mSpaceMarkAndSolid;
        float startSolidY = mStartLineY;
        float endSolidX = startSolidX + mSolidWidth;
        float endSolidY = startSolidY + mSolidHeight;

        // 背景层
        mRectSolidBg = new RectF(startSolidX, startSolidY, endSolidX, endSolidY);
        // The rounded rectangle rounds all four corners. The plain rectangle drawn next covers the
        // bottom 3dp so that only the top corners stay rounded.
        canvas.drawRoundRect(mRectSolidBg, border, border, mPaintSolidBg);
        RectF rectF = new RectF(startSolidX, endSolidY - dpToPx(3), endSolidX, endSolidY);
        canvas.drawRect(rectF, mPaintSolidBg);

        // 前景层
        float fgHeight = getHeightForValue(mRealTimeValue);
        // The filled part is anchored to the bottom of the bar and grows upward by fgHeight.
        startSolidY = startSolidY + mSolidHeight - fgHeight;
        endSolidY = startSolidY + fgHeight;

        mRectSolidFg = new RectF(startSolidX, startSolidY, endSolidX, endSolidY);

        // The filled part's top only gets rounded corners when it comes within one radius of the
        // bar's top, so it matches the rounded background there. With a 100px bar and a 3px
        // radius, that means a fill of 97px or more.
        if (mSolidHeight - fgHeight <= border) {
            canvas.drawRoundRect(mRectSolidFg, border, border, mPaintSolidFg);
            RectF rectF1 = new RectF(startSolidX, endSolidY - dpToPx(3), endSolidX, endSolidY);
            canvas.drawRect(rectF1, mPaintSolidFg);
        } else {
            canvas.drawRect(mRectSolidFg, mPaintSolidFg);
        }
    }

    // 根据值获得条形前景层高度
    private float getHeightForValue(float value) {
        // Beyond mapping, this also clamps mRealTimeValue into the range as a side effect, so
        // getCurrentValue returns the clamped value after a draw.
        if (value >= mMaxValue) {
            mRealTimeValue = mMaxValue;
            return mSolidHeight;
        }

        if (value <= mMinValue) {
            mRealTimeValue = mMinValue;
            return 0;
        }

        // Linear mapping from the range onto the bar height. For a 0..100 range and a 100px bar, a
        // value of 50 gives 50px.
        return mSolidHeight * ((mRealTimeValue - mMinValue) / (mMaxValue - mMinValue));
    }

    // dp --> px
    private int dpToPx(int dp) {
        // The cast truncates the scaled value toward zero, so 1.5dp at density 1 becomes 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    // sp --> px
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    public int getSolidBgColor() {
        return mBackgroundColor;
    }

    public int getSolidFgColor() {
        return mForegroundColor;
    }

    // 设置条形实心部分背景、前景色
    public void setSolidColor(int bgColor, int fgColor) {
        mBackgroundColor = bgColor;
        mForegroundColor = fgColor;
        mPaintSolidBg.setColor(mBackgroundColor);
        mPaintSolidFg.setColor(mForegroundColor);
        invalidate();
    }

    // 设置条形前景色
    public void setSolidFgColor(int fgColor) {
        mForegroundColor = fgColor;
        mPaintSolidFg.setColor(mForegroundColor);
        invalidate();
    }

    // 设置条形实心部分宽高
    public void setSolidSize(int width, int height) {
        // Width and height are taken in dp and converted here. initSizes then recomputes every
        // offset that depends on the bar size.
        mSolidWidth = dpToPx(width);
        mSolidHeight = dpToPx(height);
        initSizes(); // 刷新尺寸
        requestLayout();
        invalidate();
    }

    public int getGraduationColor() {
        return mSliceColor;
    }

    // 设置刻度颜色
    public void setGraduationColor(int sliceColor) {
        mSliceColor = sliceColor;
        mPaintSliceLine.setColor(sliceColor);
        invalidate();
    }

    public int getSliceTextColor() {
        return mSliceTextColor;
    }

    public int getSliceTextSize() {
        return mSliceTextSize;
    }

    // 设置刻度文字的大小、颜色
    public void setSliceTextStyle(int sliceTextSize, int sliceTextColor) {
        // The size is taken in sp. Changing it alters the label widths and heights, so sizes and
        // layout are recomputed.
        mSliceTextSize = spToPx(sliceTextSize);
        mSliceTextColor = sliceTextColor;
        mPaintSliceText.setColor(sliceTextColor);
        mPaintSliceText.setTextSize(mSliceTextSize);
        initSizes(); // 刷新尺寸
        requestLayout();
        invalidate();
    }

    // 设置刻度数，大刻度数、大刻度划分的小刻度
    public void setSliceCount(int bigSliceCount, int sliceCountInOneBigSlice) {
        mBigSliceCount = bigSliceCount;
        mSliceCountInOneBigSlice = sliceCountInOneBigSlice;
        // Recomputes tick spacing and regenerates the label strings for the new counts.
        initSizes(); // 刷新尺寸
        invalidate();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    // 设置刻度范围（最大最小值）
    public void setGraduationRange(int maxValue, int minValue) {
        // The maximum comes first in the argument list. The new extremes change the label column
        // width, so sizes and layout are redone.
        mMaxValue = maxValue;
        mMinValue = minValue;
        initSizes(); // 刷新尺寸
        requestLayout();
        invalidate();
    }

    public float getCurrentValue() {
        return mRealTimeValue;
    }

    public void setCurrentValue(float currentValue) {
        // 停止仍在进行的动画，否则它会用旧目标值覆盖当前值
        mHandler.removeMessages(0);
        mRealTimeValue = currentValue;
        // initSizes regenerates the label strings and offsets. The bar height itself is computed
        // from mRealTimeValue at draw time.
        initSizes(); // 刷新尺寸
        invalidate();
    }

    // 设置当前实心部分值及是否动画展示
    public void setCurrentValue(float currentValue, boolean animEnable) {
        // A chain still running stops, so only one animation steps at a time. The displayed value
        // is captured before it is replaced and becomes the new animation's start.
        mHandler.removeMessages(0);
        // The shown value is taken as the new animation's start before mRealTimeValue is replaced.
        mHandler.preValue = mRealTimeValue;

        // Clamping here ensures the animation target lies within min..max.
        if (currentValue >= mMaxValue) {
            currentValue = mMaxValue;
        } else if (currentValue <= mMinValue) {
            currentValue = mMinValue;
        }
        mRealTimeValue = currentValue;

        mAnimEnable = animEnable;
        initSizes(); // 刷新尺寸

        if (mAnimEnable) {
            mHandler.endValue = mRealTimeValue;
            // The absolute span divides mDuration to give the delay between one-unit steps. From
            // 20 to 50 the span is 30, so each step waits 500 / 30, which is 16ms.
            mHandler.deltaValue = Math.abs(mHandler.endValue - mHandler.preValue);
            mHandler.sendEmptyMessage(0);
        } else
            invalidate();
    }

    // 设置当前实心部分值、是否展示动画、动画的时间长度
    public void setCurrentValue(int value, boolean animEnable, long duration) {
        // The duration is kept in the field, so it also applies to later animated calls that do
        // not pass one.
        mDuration = duration;
        setCurrentValue(value, animEnable);
    }

    /**
     * Moves preValue one unit toward endValue per message and shows it in mRealTimeValue,
     * rescheduling itself until the value is within one unit of the target. At that point it shows
     * the exact target and stops sending.
     */
    @SuppressLint("HandlerLeak")
    private class AnimationHandler extends Handler {

        /**
         * endValue is the clamped target. preValue is the value currently shown as it steps.
         * deltaValue is the starting distance between the two, used only to compute the delay.
         */
        float endValue;
        float preValue;
        float deltaValue;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // 通过判断初始值与目标值变化动画
                    float value = preValue;
                    if (value > endValue) {
                        preValue -= 1;
                    } else if (value < endValue) {
                        preValue += 1;
                    }

                    // The chain stops once the distance is one unit or less. From 20 to 50, the
                    // steps go 21 through 49, and at 49 the value snaps to 50. When the start
                    // already equals the target, no step is taken and the target is shown at once.
                    if (Math.abs(preValue - endValue) > 1) {
                        mRealTimeValue = preValue;
                        sendEmptyMessageDelayed(0, (long) (mDuration / deltaValue));
                    } else
                        mRealTimeValue = endValue;
                    invalidate();
                    break;
            }
        }
    }
}

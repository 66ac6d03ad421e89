package com.solmedor.smartship.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solmedor.smartship.R;

/**
 * Vertical gauge that fills a bar from the bottom up to mCurrentValue, with a scale column on the
 * left and a marker line at mWarningValue. Every setter that changes a value, range, size or text
 * size calls initData(), so derived sizes and the value clamping stay current.
 */
public class TickMarkTable extends View {
    private int mTableWidth;//table width

    private int mTableHeight;//table height

    private String[] mGraduations;//tick mark label

    private float mGraduationWidth;//graduation width

    private float mBlankWidth;//table without color fill and with empty area

    private Paint mPaintTickLabel;//paint for rendering tick label

    private Paint mPaintTickMark;//paint for rendering tick mark

    private Paint mPaintBlank;//paint for rendering empty area color which on the top of table

    private Paint mPaintGraduationBg;//paint for rendering the graduation background

    private Paint mPaintGraduationFg;//paint for rendering the color from the bottom of table to the indicatrix line

    private Paint mPaintTable;//paint for rendering table full color

    private Paint mPaintIndicatrix;//paint for rendering the indicatrix line

    private Paint mPaintIndicatrixText;//paint for rendering indicatrix text

    private float mTickMarkStartX;//the x value of big tick mark start point

    private float mTickMarkStartY;//the y value of big tick mark start point

    private float mTickLabelStartY;//the y value of tick label start point

    private RectF mRectGraduationBg;//rect for drawing the graduation background

    private RectF mRectGraduationFg;//rect for rendering the color from the bottom of table to the indicatrix line

    private RectF mRectBlank;//rect for rendering empty area

    private RectF mRectTable;//rect for rendering table full color

    private Rect mRectTickLabel;//rect for calculating tick label size

    private Rect mRectIndicatrixText;//rect for calculating indicatrix text size

    private float mIndicatrixTextBaseY;//base line y value of indicatrix text

    private float mIndicatrixWidth;//indicatrix line width

    private float mSpaceBig;//space between two adjacent big tick mark

    private float mSpaceSmall;//space between two adjacent small tick mark

    private float mShortTickMarkWidth;//short tick mark width

    private float mViewHeight;//view height

    private float mViewWidth;//view width

    private int mBlankColor;//the blank area color

    private int mGraduationBgColor;//the background color of graduation area

    private int mGraduationFgColor;//the foreground color of graduation area

    private int mTableColor;//table color

    private int mViewBgColor;//view background color

    private int mTickMarkColor;//color of tick mark

    private int mTickLabelColor;//color of tick label

    private int mTickLabelSize;//size of tick label

    private int mIndicatrixTextSize;//size of indicatrix text

    private int mIndicatrixColor;//color of indicatrix line

    private int mBigSliceCount;//the big tick mark count

    private int mSmallSliceCountInOneBig;//the small tick count in one big mark

    private float mCurrentValue;//the current value

    private float mWarningValue;//the warning line value

    private int mMaxValue;//the max graduation

    private int mMinValue;//the min graduation

    private int mMaxValueWidth;//the width of max value

    private int mPadding;//the padding around the view

    private float mTriangleWidth;//the triangle width of indicatrix line

    private float mTriangleHeight;//the triangle height of indicatrix line

    private int mSpaceLineAndText;//the space of line and text

    private DirectionMode mDirectionMode = DirectionMode.UPWARD;//the value -> height, direction mode

    private int mModeType;//USE IN STYLEABLE TYPE ARRAY


    private boolean mAnimEnable = false;//if the animation is enable
    private long mDuration = 500;//animation duration

    private AnimationHandler mHandler;

    /**
     * Animates mCurrentValue toward endValue in steps of 1, one step per message. It is created
     * with the no-argument Handler constructor, so it is bound to the Looper of the thread that
     * built the view.
     */
    private class AnimationHandler extends Handler {
        float preValue, endValue, deltaValue;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only one sent, by setCurrentValue(int, boolean).
            if (msg.what == 0) {
                if (preValue > endValue) {
                    preValue -= 1;
                } else if (preValue < endValue) {
                    preValue += 1;
                }
                // Stops once within 1 of the target and snaps to endValue, so fractional targets
                // still end exactly on the set value.
                if (Math.abs(preValue - endValue) > 1) {
                    mCurrentValue = preValue;
                    // Spreads mDuration over deltaValue steps, e.g. 500 ms over a 200 to 700 move
                    // (delta 500) gives 1 ms per step. The cast truncates, so a delta larger than
                    // mDuration gives a delay of 0.
                    sendEmptyMessageDelayed(0, (long) (mDuration / deltaValue));
                } else {
                    mCurrentValue = endValue;
                }
                invalidate();
            }

        }
    }

    public TickMarkTable(Context context) {
        this(context, null);
    }

    public TickMarkTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TickMarkTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //init attrs
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickMarkTable, defStyleAttr, 0);
        //the table width default value is 40dp
        mTableWidth = a.getDimensionPixelOffset(R.styleable.TickMarkTable_tableWidth, dp2px(40));
        //the table height default value is 100dp
        mTableHeight = a.getDimensionPixelOffset(R.styleable.TickMarkTable_tableHeight, dp2px(100));
        //the empty color in the table, default is gray
        mBlankColor = a.getColor(R.styleable.TickMarkTable_blankColor, Color.LTGRAY);
        //the graduation background color, default is magenta
        mGraduationBgColor = a.getColor(R.styleable.TickMarkTable_graduationBgColor, 0xFFFF00FF);
        //the color show position with table fill color to the warning value position,default is green
        mGraduationFgColor = a.getColor(R.styleable.TickMarkTable_graduationFgColor, Color.GREEN);
        //the view bg color, default is white
        mViewBgColor = a.getColor(R.styleable.TickMarkTable_viewBgColor, Color.WHITE);
        //tick mark color, default is gray
        mTickMarkColor = a.getColor(R.styleable.TickMarkTable_tickMarkColor, Color.LTGRAY);
        //tick label color, default is black
        mTickLabelColor = a.getColor(R.styleable.TickMarkTable_tickLabelColor, Color.BLACK);
        //tick label size, default value is 10sp
        mTickLabelSize = a.getDimensionPixelOffset(R.styleable.TickMarkTable_tickLabelSize, sp2px(10));
        //indicatrix text size, default value is 10sp
        mIndicatrixTextSize = a.getDimensionPixelOffset(R.styleable.TickMarkTable_indicatrixTextSize, sp2px(10));
        //indicatrix line color and indicatrix text color. default is red
        mIndicatrixColor = a.getColor(R.styleable.TickMarkTable_indicatrixColor, Color.RED);
        //count of big tick mark, default is 5
        mBigSliceCount = a.getInteger(R.styleable.TickMarkTable_bigSliceCount, 5);
        //count of small tick mark in one big mark. default is 2
        mSmallSliceCountInOneBig = a.getInteger(R.styleable.TickMarkTable_smallSliceCount, 2);
        //max value which show in the tick mark table, default is 1000
        mMaxValue = a.getInteger(R.styleable.TickMarkTable_maxValue, 1000);
        //min value which show in the tick mark table, default is 0
        mMinValue = a.getInteger(R.styleable.TickMarkTable_minValue, 0);
        //the current value which to show, default value is 500
        mCurrentValue = a.getFloat(R.styleable.TickMarkTable_currentValue, 500);
        //direction mode, 0 for upward, 1 for downward
        mModeType = a.getInteger(R.styleable.TickMarkTable_directionMode, 0);
        //the table color, default is cyan
        mTableColor = a.getColor(R.styleable.TickMarkTable_tableColor, Color.CYAN);
        //warning line value
        mWarningValue = a.getFloat(R.styleable.TickMarkTable_warningValue, 500.12f);
        // Nothing is read from the TypedArray after this point.
        a.recycle();
        //init objects of paints, handle message etc
        initObjects();
        // init some other values
        initData();
    }

    /**
     * Builds paints from the current colour and size fields, so it must follow any change to them.
     * It also replaces mHandler; an animation that the old one is still running ends at its target.
     */
    private void initObjects() {
        //init tick label paint config
        mPaintTickLabel = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTickLabel.setColor(mTickLabelColor);
        mPaintTickLabel.setTextSize(mTickLabelSize);
        mPaintTickLabel.setStyle(Paint.Style.STROKE);
        //init tick mark paint config
        mPaintTickMark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTickMark.setColor(mTickMarkColor);
        mPaintTickMark.setStrokeWidth(dp2px(1));
        mPaintTickMark.setStyle(Paint.Style.STROKE);
        //init bg color of graduation
        mPaintGraduationBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGraduationBg.setColor(mGraduationBgColor);
        mPaintGraduationBg.setStyle(Paint.Style.FILL);
        // init warning color of graduation
        mPaintGraduationFg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGraduationFg.setColor(mGraduationFgColor);
        mPaintGraduationFg.setStyle(Paint.Style.FILL);
        //init blank color of table
        mPaintBlank = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBlank.setColor(mBlankColor);
        mPaintBlank.setStyle(Paint.Style.FILL);
        //init color of table
        mPaintTable = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTable.setColor(mTableColor);
        mPaintTable.setStyle(Paint.Style.FILL);
        //init Indicatrix paint
        mPaintIndicatrix = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintIndicatrix.setColor(mIndicatrixColor);
        mPaintIndicatrix.setStrokeWidth(dp2px(1));
        mPaintIndicatrix.setStyle(Paint.Style.FILL);
        //init Indicatrix Text
        mPaintIndicatrixText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintIndicatrixText.setColor(mIndicatrixColor);
        mPaintIndicatrixText.setTextSize(mIndicatrixTextSize);
        mPaintIndicatrixText.setStyle(Paint.Style.STROKE);
        //init every rect
        mRectGraduationBg = new RectF();
        mRectGraduationFg = new RectF();
        mRectBlank = new RectF();
        mRectTable = new RectF();
        mRectTickLabel = new Rect();
        mRectIndicatrixText = new Rect();
        //init handler
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
            mCurrentValue = mHandler.endValue;
        }
        mHandler = new AnimationHandler();
    }

    private void initData() {
        //init graduation column width, a quarter of the table width
        mGraduationWidth = mTableWidth / 4;
        // init blank column width, three quarters of the table width
        mBlankWidth = mTableWidth / 4 * 3;
        // init length of short tick mark
        mShortTickMarkWidth = mGraduationWidth - dp2px(2);
        // get indicatrix width, set indicatrix line beyond the table line 7dp
        mIndicatrixWidth = mBlankWidth + dp2px(7);
        // init padding, gets 3 dp
        mPadding = dp2px(3);
        //space between indicatrix line and indicatrix text
        mSpaceLineAndText = dp2px(3);
        // init space of two big tick
        mSpaceBig = mTableHeight / (float) mBigSliceCount;
        // init space of two small tick
        mSpaceSmall = mSpaceBig / mSmallSliceCountInOneBig;
        //get max width which of tick label
        String maxValueString = String.valueOf(mMaxValue);
        // The wider of the min and max value strings is the width reserved for the label column.
        // Labels are right-aligned to it in drawGraduationAndLine.
        String minValueString = String.valueOf(mMinValue);
        mPaintTickLabel.getTextBounds(minValueString, 0, minValueString.length(), mRectTickLabel);
        int minValueWidth = mRectTickLabel.width();
        mPaintTickLabel.getTextBounds(maxValueString, 0, maxValueString.length(), mRectTickLabel);
        // reset the paint when text size or type has changed. or will get wrong baseLine value
        Paint.FontMetrics fontMetrics = mPaintTickLabel.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // max tick width
        mMaxValueWidth = Math.max(mRectTickLabel.width(), minValueWidth);
        // max tick height
        int maxValueHeight = mRectTickLabel.height();
        //half of the paint text height
        float centreY = -(bottom - top) / 2;
        //baseline y value. using 'distance between base line and centre line'  plus 'half of the paintText height' which equals top of the text
        float baseLineY = centreY - top;
        //get mode type
        switch (mModeType) {
            // The sign sets which way the marker triangle points: negative y is up on the canvas.
            // Other mode values leave mDirectionMode and mTriangleHeight as they were.
            case 0:
                mDirectionMode = DirectionMode.UPWARD;
                mTriangleHeight = -dp2px(3);
                break;
            case 1:
                mDirectionMode = DirectionMode.DOWNWARD;
                mTriangleHeight = dp2px(3);
                break;
        }
        // the triangle width;
        mTriangleWidth = dp2px(4);
        //check min and max value to avoid error which the warning value and current value.
        if (mWarningValue < mMinValue) {
            mWarningValue = mMinValue;
        } else {
            if (mWarningValue > mMaxValue) {
                mWarningValue = mMaxValue;
            }
        }

        if (mCurrentValue < mMinValue) {
            mCurrentValue = mMinValue;
        } else {
            if (mCurrentValue > mMaxValue) {
                mCurrentValue = mMaxValue;
            }
        }
        //indicatrix text width and height. dealing with rectTop and rectBottom， use for align top
        String warningString = TickMarkTable.trimFloat(mWarningValue);
        mPaintIndicatrixText.getTextBounds(warningString, 0, warningString.length(), mRectIndicatrixText);
        Paint.FontMetrics textFontMetrics = mPaintIndicatrixText.getFontMetrics();
        float textTop = textFontMetrics.top;
        float textBottom = textFontMetrics.bottom;
        //half of the paintText height
        float centreTextY = -(textBottom - textTop) / 2;
        //baseline y value. using 'distance between base line and centre line' + 'half of the paintText height' which equals top of the text
        float baseLineTextY = centreTextY - textTop;
        //get the width of TickLabel and IndicatrixText
        int warningWidth = mRectIndicatrixText.width();
        int textHeight = mRectIndicatrixText.height();
        // the indicatrix text base line offset
        mIndicatrixTextBaseY = baseLineTextY;
        // get larger height for space
        int largerHeight = Math.max(maxValueHeight, textHeight);
        //get tick mark start X and Y
        mTickMarkStartX = mMaxValueWidth + mSpaceLineAndText + mPadding;
        // Half of the taller text sits above the top tick, so the top label and the marker text
        // are not clipped.
        mTickMarkStartY = largerHeight / 2.0f + mPadding;
        //init tick label base line Y value
        mTickLabelStartY = baseLineY + mTickMarkStartY;
        //init the height of View
        mViewHeight = mTableHeight + largerHeight + mPadding * 2;
        //init width of View
        mViewWidth = mGraduationWidth + mIndicatrixWidth + mMaxValueWidth + warningWidth + mPadding * 2 + mSpaceLineAndText * 2;
        //init graduations
        mGraduations = getGraduations();
    }

    /**
     * get the graduations
     *
     * @return
     */
    private String[] getGraduations() {

        // Index 0 is the top label (max) and the last is the bottom label (min).
        String[] graduations = new String[mBigSliceCount + 1];
        for (int i = 0; i <= mBigSliceCount; i++) {
            if (i == mBigSliceCount) {
                // The bottom label is set to min directly, because the integer step can leave a
                // remainder.
                graduations[i] = String.valueOf(mMinValue);
                continue;
            }
            // The step is divided before it is multiplied: max 1000, min 0, count 3 gives a step
            // of 333 and labels 1000, 667, 334, 0.
            graduations[i] = String.valueOf(mMaxValue - (mMaxValue - mMinValue) / mBigSliceCount * i);
        }
        return graduations;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //size mode for width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //size mode for height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //reset view width; mViewWidth and mViewHeight keep the desired size for later passes
        float width = mViewWidth;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(mViewWidth, widthSize);
        }
        //reset view height
        float height = mViewHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(mViewHeight, heightSize);
        }
        //set view width and height
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw view bg color
        if (mViewBgColor != 0) {
            canvas.drawColor(mViewBgColor);
        }
        //draw the empty color and table full color
        drawBg(canvas);
        //draw color from the bottom of table to the indicatrix line and tick mark, label
        drawGraduationAndLine(canvas);

    }

    /**
     * draw the empty color and table full color
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas) {
        //set left top position start draw rect
        float left = mTickMarkStartX;
        float top = mTickMarkStartY;
        //set graduation background rect
        mRectGraduationBg = new RectF(left, top, left + mGraduationWidth, top + mTableHeight);
        //draw graduation background
        canvas.drawRect(mRectGraduationBg, mPaintGraduationBg);
        //set blank area rect, reset the left position
        left = mTickMarkStartX + mGraduationWidth;
        //add gab .5dp for some circumstance which height for one value is not integer
        float blankHeight = mTableHeight + dp2px(0.5f);
        //set graduation blank area rect
        mRectBlank = new RectF(left, top, left + mBlankWidth, top + blankHeight);
        //draw blank area
        canvas.drawRect(mRectBlank, mPaintBlank);
        //height of the filled part of the table
        float tableHeight = getHeightForValue(mCurrentValue);
        //reset table top position, the fill grows from the bottom
        top = mTickMarkStartY + mTableHeight - tableHeight;
        //set table fill rect
        mRectTable = new RectF(left, top, left + mBlankWidth, top + tableHeight + dp2px(0.5f));
        //draw table fill
        canvas.drawRect(mRectTable, mPaintTable);
    }


    /**
     * draw foreground color using setting graduation,the tick mark, tick label
     *
     * @param canvas
     */
    private void drawGraduationAndLine(Canvas canvas) {
        //get indicatrix line Y position
        float lineY = getHeightForValue(mWarningValue);
        //specify the indicatrix line Y position
        lineY = mTickMarkStartY + mTableHeight - lineY;
        //the left position to start render warning graduation
        float left = mTickMarkStartX;
        float top = lineY;
        //set graduation warning area rect
        mRectGraduationFg = new RectF(left, top, left + mGraduationWidth, top + getHeightForValue(mWarningValue));
        //draw graduation warning area
        canvas.drawRect(mRectGraduationFg, mPaintGraduationFg);
        for (int i = 0; i <= mBigSliceCount; i++) {
            String number = mGraduations[i];
            // rectangle to get size of tick label
            mPaintTickLabel.getTextBounds(number, 0, number.length(), mRectTickLabel);
            int textWidth = mRectTickLabel.width();
            // Right-aligns each label on mMaxValueWidth + mPadding. mTickMarkStartX adds
            // mSpaceLineAndText after that edge as the gap.
            float newStartX = mMaxValueWidth + mPadding - textWidth;
            //draw tick label
            canvas.drawText(number, newStartX, mTickLabelStartY + mSpaceBig * i, mPaintTickLabel);
            //set start x of current big tick mark
            float startX = mTickMarkStartX;
            //set start y of current big tick mark
            float startY = mTickMarkStartY + mSpaceBig * i;
            //set end y of current big tick mark
            float stopY = startY;
            //draw big tick mark
            canvas.drawLine(startX, startY, startX + mGraduationWidth, stopY, mPaintTickMark);
            // The bottom tick has no slice below it, so no small ticks follow it.
            if (i == mBigSliceCount) {
                break;
            }
            //draw small tick mark in one big tick mark
            float smallStartX, smallStartY, smallStopX, smallStopY;
            // Draws count - 1 inner ticks: 2 gives one tick mid-slice, and 1 gives none.
            for (int j = 1; j < mSmallSliceCountInOneBig; j++) {
                // Small ticks are right-aligned in the scale column and are 2 dp shorter than the
                // big ticks.
                smallStartX = mGraduationWidth + mTickMarkStartX - mShortTickMarkWidth;
                smallStartY = mTickMarkStartY + mSpaceBig * i + mSpaceSmall * j;
                smallStopX = smallStartX + mShortTickMarkWidth;
                smallStopY = smallStartY;
                //draw small tick mark in one big tick mark
                canvas.drawLine(smallStartX, smallStartY, smallStopX, smallStopY, mPaintTickMark);
            }
        }
        //draw indicatrix line start X
        float startX = mGraduationWidth + mTickMarkStartX;
        //draw indicatrix line end X
        float stopX = startX + mIndicatrixWidth;
        //draw indicatrix line stop Y
        float stopY = lineY;
        //draw indicatrix line
        canvas.drawLine(startX, lineY, stopX, stopY, mPaintIndicatrix);
        // Triangle at the right end of the marker line: base mTriangleWidth on the line, apex
        // mTriangleHeight above or below it.
        Path path = new Path();
        path.moveTo(stopX, stopY);
        path.lineTo(stopX - mTriangleWidth, stopY);
        path.lineTo(stopX - mTriangleWidth / 2, stopY + mTriangleHeight);
        path.close();
        //draw triangle
        canvas.drawPath(path, mPaintIndicatrix);
        //draw indicatrix text
        String text = TickMarkTable.trimFloat(mWarningValue);
        mPaintIndicatrixText.getTextBounds(text, 0, text.length(), mRectIndicatrixText);
        //the left position to start render  indicatrix text
        left = startX + mIndicatrixWidth + mSpaceLineAndText;

        // Adds the centring baseline offset so the text is vertically centred on the marker line.
        top = lineY + mIndicatrixTextBaseY;

        canvas.drawText(text, left, top, mPaintIndicatrixText);
    }

    /**
     * according to currentValue to calculate the graduation height
     *
     * @param value
     * @return
     */
    private float getHeightForValue(float value) {
        // Linear map clamped to [0, mTableHeight]. With min 0, max 1000 and height 300 px, 500
        // gives 150 px.
        return value >= mMaxValue ? mTableHeight : (value <= mMinValue ? 0 : (value - mMinValue) / (mMaxValue - mMinValue) * mTableHeight);
    }

    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Float variant, used for sub-pixel sizes such as the 0.5 dp gap.
     */
    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int getGraduationBgColor() {
        return mGraduationBgColor;
    }

    public int getGraduationFgColor() {
        return mGraduationFgColor;
    }

    /**
     * set graduation area bg color
     *
     * @param greenGraduationColor the background color of graduation
     * @param redGraduationColor   the foreground color of graduation
     */
    public void setSolidColor(int greenGraduationColor, int redGraduationColor) {
        this.mGraduationBgColor = greenGraduationColor;
        this.mGraduationFgColor = redGraduationColor;
        mPaintGraduationBg.setColor(greenGraduationColor);
        mPaintGraduationFg.setColor(mGraduationFgColor);
        invalidate();
    }

    public int getBlankColor() {
        return mBlankColor;
    }

    /**
     * set blank area in table
     *
     * @param blankColor the blank color of table
     */
    public void setSolidColor(int blankColor) {
        this.mBlankColor = blankColor;
        mPaintBlank.setColor(blankColor);
        invalidate();
    }

    public int getTableColor() {
        return mTableColor;
    }

    /**
     * set table color
     *
     * @param tableColor the table color
     */
    public void setTableColor(int tableColor) {
        mTableColor = tableColor;
        mPaintTable.setColor(tableColor);
        invalidate();
    }

    /**
     * set table width and height
     *
     * @param tableWidth  table width
     * @param tableHeight table height
     */
    public void setTableSize(int tableWidth, int tableHeight) {
        // Arguments are in dp and are converted here. The stored fields are pixels.
        this.mTableWidth = dp2px(tableWidth);
        this.mTableHeight = dp2px(tableHeight);
        initData();
        requestLayout();
        invalidate();
    }

    public int getTickMarkColor() {
        return mTickMarkColor;
    }

    /**
     * set color of tick mark
     *
     * @param tickMarkColor
     */
    public void setTickMarkColor(int tickMarkColor) {
        this.mTickMarkColor = tickMarkColor;
        mPaintTickMark.setColor(tickMarkColor);
        invalidate();
    }

    public int getTickLabelColor() {
        return mTickLabelColor;
    }

    public int getTickLabelSize() {
        return mTickLabelSize;
    }

    /**
     * set size and color of tick label
     *
     * @param textSize       size of tick label text
     * @param tickLabelColor color of tick label text
     */
    public void setTickLabelStyle(int textSize, int tickLabelColor) {
        // The argument is in sp. initData() is needed because the label width and height drive the
        // layout.
        this.mTickLabelSize = sp2px(textSize);
        this.mTickLabelColor = tickLabelColor;
        mPaintTickLabel.setColor(tickLabelColor);
        mPaintTickLabel.setTextSize(mTickLabelSize);
        initData();
        requestLayout();
        invalidate();
    }

    public int getIndicatrixColor() {
        return mIndicatrixColor;
    }

    public int getIndicatrixTextSize() {
        return mIndicatrixTextSize;
    }

    /**
     * set color of indicatrix including the line and text
     *
     * @param textSize
     * @param indicatrixColor
     */
    public void setIndicatrixStyle(int textSize, int indicatrixColor) {
        this.mIndicatrixTextSize = sp2px(textSize);
        this.mIndicatrixColor = indicatrixColor;
        mPaintIndicatrixText.setTextSize(mIndicatrixTextSize);
        mPaintIndicatrixText.setColor(mIndicatrixColor);
        mPaintIndicatrix.setColor(mIndicatrixColor);
        initData();
        requestLayout();
        invalidate();
    }

    /**
     * set number of big slices and small slices
     *
     * @param mBigSliceCount
     * @param mSmallSliceCountInOneBig
     */
    public void setSliceCount(int mBigSliceCount, int mSmallSliceCountInOneBig) {
        this.mBigSliceCount = mBigSliceCount;
        this.mSmallSliceCountInOneBig = mSmallSliceCountInOneBig;
        initData();
        invalidate();
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * set min value of the tick mark
     *
     * @param minValue
     */
    public void setMinValue(int minValue) {
        // Rebuilds paints, rects and the handler from the stored fields before recomputing the
        // layout.
        this.mMinValue = minValue;
        initObjects();
        initData();
        requestLayout();
        invalidate();
    }

    /**
     * set max value of the tick mark
     *
     * @param maxValue
     */
    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
        initObjects();
        initData();
        requestLayout();
        invalidate();
    }

    /**
     * set max value and min value of tick mark
     *
     * @param maxValue the max value of tick mark table
     * @param minValue the min value of tick mark table
     */
    public void setGraduationRange(int maxValue, int minValue) {
        this.mMaxValue = maxValue;
        this.mMinValue = minValue;
        initData();
        requestLayout();
        invalidate();
    }

    public float getWarningValue() {
        return mWarningValue;
    }

    /**
     * set warning value which red graduation line
     *
     * @param warningValue warning value
     */
    public void setWarningValue(float warningValue) {
        this.mWarningValue = warningValue;
        initData();
        invalidate();
    }

    /**
     * mode type 0 for UPWARD, mode type 1 for DOWNWARD
     *
     * @return current direction mode
     */
    public DirectionMode getDirectionMode() {
        return mDirectionMode;
    }

    /**
     * set value and height direction mode
     *
     * @param directionMode value -> height, direction mode
     */
    public void setDirectionMode(DirectionMode directionMode) {
        this.mDirectionMode = directionMode;
        // mModeType must stay in step with the mode, because initData() derives mDirectionMode
        // from mModeType and would otherwise overwrite it.
        switch (directionMode) {
            case UPWARD:
                mModeType = 0;
                break;
            case DOWNWARD:
                mModeType = 1;
                break;
        }
        initData();
        invalidate();
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * set the current value of the table
     *
     * @param currentValue current value
     */
    public void setCurrentValue(float currentValue) {
        // An animation still running would overwrite the value with its own target.
        mHandler.removeMessages(0);
        this.mCurrentValue = currentValue;
        initData();
        invalidate();
    }

    /**
     * set the current value with animation or not
     *
     * @param currentValue current Value
     * @param animEnable   if animation enable
     */
    public void setCurrentValue(int currentValue, boolean animEnable) {
        // One animation at a time: a chain still running stops, and the new one starts from the
        // value currently shown, captured before the overwrite.
        mHandler.removeMessages(0);
        mHandler.preValue = mCurrentValue;
        mCurrentValue = currentValue;
        this.mAnimEnable = animEnable;
        // Clamps mCurrentValue first, so endValue is always within the range.
        initData();
        if (mAnimEnable) {
            mHandler.endValue = mCurrentValue;
            mHandler.deltaValue = Math.abs(mHandler.endValue - mHandler.preValue);
            mHandler.sendEmptyMessage(0);
        } else {
            invalidate();
        }

    }

    /**
     * set the current value with animation or not
     *
     * @param currentValue current Value
     * @param animEnable   if animation enable
     * @param duration     animation duration
     */
    public void setCurrentValue(int currentValue, boolean animEnable, long duration) {
        this.mDuration = duration;
        setCurrentValue(currentValue, animEnable);
    }

    /**
     * get the float string ,auto review float(x.0) to int(x)
     *
     * @param num
     * @return
     */
    public static String trimFloat(float num) {
        // Whole numbers print without ".0": 500.0 gives "500", while 500.12 is printed as is.
        if (Math.round(num) - num == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }

    /**
     * table type
     */
    public enum DirectionMode {
        UPWARD, DOWNWARD
    }
}

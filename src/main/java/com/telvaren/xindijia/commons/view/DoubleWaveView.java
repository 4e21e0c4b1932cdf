/*
 * Draws two filled sine waves that rise from the bottom edge, each scrolling sideways at its own
 * speed. onSizeChanged fills two arrays with one full sine period across the width, and onDraw
 * draws each array as pixel columns starting from a moving offset. After each frame onDraw
 * advances both offsets. While animation is on, it hands a runnable to a single-thread executor.
 * That runnable waits and then requests the next frame, so drawing keeps itself going until
 * setAnim(false).
 */
package com.telvaren.xindijia.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telvaren.xindijia.appframework.R;
import com.telvaren.xindijia.commons.util.DensityUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoubleWaveView extends View {

    /**
     * Frequency w of the sine, set in onSizeChanged to 2π / width so that one period spans the
     * view. For example, a width of 360 gives about 0.01745 rad per pixel.
     */
    private float mCycleFactorW;

    private int mTotalHeight, mTotalWidth;
    private static int OFFSET_Y;
    /**
     * Per-frame steps in dp, which speedOne and speedTwo can override. The unequal defaults make
     * the two waves drift past each other.
     */
    private int mTranslateXSpeedOne = 7;
    private int mTranslateXSpeedTwo = 5;
    private int mXOffsetSpeedOne;
    private int mXOffsetSpeedTwo;
    private int mWaveHeight;
    /**
     * Start index into each sample array. Column i reads index offset + i and wraps past the end,
     * which makes the wave look as if it scrolls.
     */
    private int mXOneOffset;
    private int mXTwoOffset;
    /**
     * Set per view by the constructor from its attributes.
     */
    private int mStretchFactorA ;

    private Paint mWavePaint;
    private DrawFilter mDrawFilter;
    private ExecutorService singleThreadExecutor;
    // y = Asin(wx+b)+h ，这个公式里：w影响周期，A影响振幅，h影响y位置，b为初相；

    private float[] mYPositionsOne;
    /**
     * Heights indexed by pixel column, whose length always equals the width from the last
     * onSizeChanged.
     */
    private float[] mYPositionsTwo;
    private int mWavePaintColor=0x881E90FF;
    private boolean isAnim=true;
    /**
     * Runs off the UI thread: it sleeps 30 ms, then postInvalidate schedules onDraw. onDraw queues
     * this runnable again, so frames come roughly 30 ms apart.
     */
    private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(30);
                postInvalidate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public DoubleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleWaveView, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();

        // Only attributes set in the XML show up in this loop. An attribute that is left out keeps
        // the default set here or in the field's declaration, which the getters also fall back to.
        mStretchFactorA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,getResources().getDisplayMetrics());
        mWaveHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,getResources().getDisplayMetrics());
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.DoubleWaveView_peakValue) {
                mStretchFactorA= typedArray.getDimensionPixelSize(attr, mStretchFactorA);
            }else  if (attr == R.styleable.DoubleWaveView_waveColor) {
                mWavePaintColor = typedArray.getColor(attr, mWavePaintColor);
            }else  if (attr == R.styleable.DoubleWaveView_speedOne) {
                mTranslateXSpeedOne = typedArray.getInteger(attr, mTranslateXSpeedOne);
            }else  if (attr == R.styleable.DoubleWaveView_speedTwo) {
                mTranslateXSpeedTwo = typedArray.getInteger(attr, mTranslateXSpeedTwo);
            }else  if (attr == R.styleable.DoubleWaveView_waveHeight) {
                mWaveHeight= typedArray.getDimensionPixelSize(attr, mWaveHeight);
            }
        }
        typedArray.recycle();
        mXOffsetSpeedOne = DensityUtil.dip2px(context, mTranslateXSpeedOne);
        mXOffsetSpeedTwo = DensityUtil.dip2px(context, mTranslateXSpeedTwo); // 两个波浪x位移的速度
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);

        // 设置画笔的样式为FILL，fill时，若为封闭图形，则填充封闭图形内容
        // 如不为封闭图形，则和STROKE效果相同
        mWavePaint.setStyle(Paint.Style.FILL);

        mWavePaint.setColor(mWavePaintColor);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        // 在canvas层面开启抗锯齿和位图过滤
        singleThreadExecutor= Executors.newSingleThreadExecutor();
    }

    public DoubleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleWaveView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);

        // 超出末尾后从数组开头取值的索引
        int xOneIndex = 0;
        int xTwoIndex = 0;
        // Each wave's line runs from its height down to the bottom edge, so the lines fill the
        // area under the curve. Where the waves overlap, the translucent color is painted twice.
        for (int i = 0; i < mTotalWidth; i++) {

            // XOneOffset代表X轴初始偏移量
            if ((mXOneOffset + i) < mTotalWidth) {
                // Subtracting mWaveHeight puts the baseline that many pixels above the bottom edge;
                // a positive sample raises the crest.
                canvas.drawLine(i,
                        mTotalHeight - mYPositionsOne[mXOneOffset + i]-mWaveHeight,
                        i, mTotalHeight, mWavePaint);
            } else {
                // Past the array end, xOneIndex counts from 0, which equals offset + i - width.
                // For example, with width 360 and offset 350, column 10 reads index 0 and column
                // 11 reads index 1.
                canvas.drawLine(i,
                        mTotalHeight - mYPositionsOne[xOneIndex]-mWaveHeight,
                        i, mTotalHeight, mWavePaint);
                xOneIndex++;
            }

            // XTwoOffset代表X轴初始偏移量
            if ((mXTwoOffset + i) < mTotalWidth) {
                canvas.drawLine(i,
                        mTotalHeight - mYPositionsTwo[mXTwoOffset + i]-mWaveHeight,
                        i, mTotalHeight, mWavePaint);
            } else {
                canvas.drawLine(i,
                        mTotalHeight - mYPositionsTwo[xTwoIndex]-mWaveHeight,
                        i, mTotalHeight, mWavePaint);
                xTwoIndex++;
            }

        }
        mXOneOffset += mXOffsetSpeedOne;
        mXTwoOffset += mXOffsetSpeedTwo;
        // 如果已经移动到结尾处，则重头记录
        if (mXOneOffset >= mTotalWidth) {
            mXOneOffset = 0;
        }
        if (mXTwoOffset > mTotalWidth) {
            mXTwoOffset = 0;
        }


        if(isAnim){
            singleThreadExecutor.execute(mRunnable);
        }


    }

    /**
     * A change to true posts an invalidate, which restarts the frame loop. A null argument throws
     * NullPointerException when it is unboxed for the comparison.
     */
    public void setAnim(Boolean anim) {
        if(isAnim!=anim){
            isAnim=anim;
            postInvalidate();
        }
    }

    @Override

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;

        mTotalHeight = h;
        mYPositionsOne = new float[mTotalWidth];
        mYPositionsTwo = new float[mTotalWidth];

        // 将周期定为View总宽度
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

        // 得到振幅
        // 得到Y轴偏移值
        for (int i = 0; i < mTotalWidth; i++) {
            // Wave one is shifted in phase by 5 × amplitude pixels, so its crests do not line up
            // with wave two's. For example, an amplitude of 90 px shifts it 450 px, which is 90 px
            // on a 360-wide view.
            mYPositionsOne[i] = (float) (mStretchFactorA
                    * Math.sin(mCycleFactorW * (i+mStretchFactorA*5 ))+ OFFSET_Y);
            mYPositionsTwo[i] = (float) (mStretchFactorA
                    * Math.sin(mCycleFactorW * i )+ OFFSET_Y);

        }
    }
}

/*
 * Draws two concentric, partly transparent filled circles while running, and pulses the whole
 * view's scale in response to volume readings. start and stop switch the drawing on and off, and
 * they also open or close the gate that postVolume checks, so volume animations only play between
 * start and stop. Each postVolume call animates from the last scale reached to a new one, and only
 * one animation runs at a time.
 */
package com.dravevo.redcore.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View{
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxRadius;// 定义波动的最大轮廓
    private boolean mMaxRadiusSet;
    private boolean mIsRunning = false;
    private static final float MAX_SCALE_SIZE = 1.0f;
    private float mStartScale = 1.0f; // 初始缩放大小

    public WaveView( Context context ){
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mPaint.setStyle(Paint.Style.FILL);
        mPaint1.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The radius is fixed from the first reported size, and later resizes keep it; a 300×200
        // view gives a radius of 100.
        if (!mMaxRadiusSet) {
            mMaxRadiusSet = true;
            mMaxRadius = Math.min(width, height) / 2.0f;
        }
    }

    /**
     * Set color of the wave.
     */
    public void setColor( int color){
        mPaint.setColor(color);
        mPaint1.setColor(color);
    }

    /**
     * Start wave animation.
     */
    public void start(){
        if ( !mIsRunning ){
            mIsRunning = true;
            // Clearing the flag lets postVolume animate again; stop sets it to true, so volume
            // calls are dropped until the next start.
            isAnimationRunning = false;
            invalidate();
        }
    }

    /**
     * 停止动画.
     */
    public void stop(){
        mIsRunning = false;
        isAnimationRunning = true;
        invalidate();
    }

    private boolean isAnimationRunning = false;

    /**
     * 根据音量缩放
     */
    public void postVolume( int volume ){
        // 当前动画没有完成时不开始新动画
        if ( !isAnimationRunning ){
            isAnimationRunning = true;
            // 缩放：最小缩放到原图，最大MAX_SCALE_SIZE倍
            final float pScale = 1.0f + MAX_SCALE_SIZE * ( Math.min(volume, 20) * 1.0f / 20 );
            // The pivot is placed at the centre so the view grows about its middle.
            setPivotX(getWidth() / 2);
            setPivotY(getHeight() / 2);
            AnimatorSet mAnimatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "scaleX", mStartScale, pScale);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "scaleY", mStartScale, pScale);
            mAnimatorSet.setDuration(60L);
            mAnimatorSet.setInterpolator(new LinearInterpolator());
            mAnimatorSet.play(animator1).with(animator2);
            mAnimatorSet.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd( Animator animation ){
                    super.onAnimationEnd(animation);
                    // The next animation starts from this scale, so successive calls chain on from
                    // each other instead of jumping back to 1.
                    mStartScale = pScale;
                    isAnimationRunning = false;
                }
            });
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onDraw( Canvas canvas ){
        if ( mIsRunning ) {
            // The alpha is applied after the color on every draw, so the alpha from setColor is
            // overridden; the inner circle is about 71% of the outer radius, so 100 gives 71.4.
            mPaint.setAlpha(65);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mMaxRadius, mPaint);
            mPaint1.setAlpha(125);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mMaxRadius / 1.4f, mPaint1);
        }
    }
}

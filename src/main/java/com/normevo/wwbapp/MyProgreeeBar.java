/*
 * Draws a circular progress ring: a full circle with an arc that grows clockwise from the top
 * while a background thread advances mProgress one degree at a time. Each time the arc completes
 * 360 degrees, isNext flips. That swaps which stroke is drawn in mFirstColor and which with the
 * gradient, so the ring appears to refill in alternating colours. The worker thread writes
 * mProgress and isNext, and onDraw reads them on the UI thread. start() must be called to animate;
 * detaching from the window stops the thread.
 */
package com.normevo.wwbapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

//自定义progeesBar类，进行手动绘图
public class MyProgreeeBar extends View {
   /**
    * Colour of the flat stroke: the base circle in the first round and the growing arc in the
    * next.
    */
   private int mFirstColor;
   private int mSecondColor;
   /**
    * Stroke width in pixels; it also sets how far the radius is pulled in from the view edge.
    */
   private int mCircleWidth;
   private Paint mPaint;
   /**
    * Current sweep angle in degrees, kept in 0..359 by the worker thread.
    */
   private int mProgress;
   /**
    * False during the first round and true during the alternate round; it toggles on every wrap of
    * mProgress.
    */
   private boolean isNext=false;
   /**
    * Milliseconds the worker sleeps between one-degree steps.
    */
   private int mSpeed;
   private Paint mArcPaint;
   private Thread mThread;
    public MyProgreeeBar(Context context) {
        this(context,null);
    }

    public MyProgreeeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /*
    @parms ：defstyle:表示此属性不在布局文件中被使用，而是在当前Theme中出现，
                      并且Theme在AndroidManifest.xml 中定义
     */
    public MyProgreeeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes actually present in the layout or theme are visited by the loop below,
        // so the fields for absent ones keep their initial values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyProgreeeBar,defStyleAttr,0);
        int n =typedArray.getIndexCount();
        for (int i=0;i<n;i++){
            int attr = typedArray.getIndex(i);
            // attr is an index into R.styleable.MyProgreeeBar.
            switch (attr){
                case R.styleable.MyProgreeeBar_firstColor:
                    mFirstColor = typedArray.getColor(attr, Color.GREEN);
                    //getColor (index ,defValue)如果没有找到对应索引的颜色，则使用默认值
                    break;
                case R.styleable.MyProgreeeBar_secondColor:
                    mSecondColor =typedArray.getColor(attr,Color.RED);
                    break;
                case R.styleable.MyProgreeeBar_speed:
                    mSpeed = typedArray.getInt(attr,10);
                    break;
                // The fallback is 20dp converted to pixels for the current density; for example,
                // at density 2.0 it becomes 40 px.
                case R.styleable.MyProgreeeBar_circleWidth:
                    //手机屏幕尺寸有px ,dp之分，dp和分辨率无关，需要屏幕信息转化具体形式
                    //第一个参数：单位转换，第二个参数:数值
                    mCircleWidth = typedArray.getDimensionPixelSize(attr,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20, getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        // The TypedArray must be recycled once every attribute has been read.
        typedArray.recycle();
        mPaint = new Paint();
        mArcPaint = new Paint();
    }
    /**
     * Each call stops the previous thread and starts one that loops until the view is detached.
     * Progress rises by one degree every mSpeed ms, so with mSpeed 10 a full turn takes 3.6 s.
     * postInvalidate is used because the thread is not the UI thread.
     */
    public void start(){
        // Interrupting the old thread ends it either at the loop check or during its sleep, so
        // only one thread advances mProgress.
        if (mThread != null) mThread.interrupt();
        mThread = new Thread(){
            public void run(){
                while (!isInterrupted()){
                    mProgress ++;
                    // When mProgress goes from 359 to 360, it resets to 0 and isNext flips, so a
                    // new round starts with the colours swapped.
                    if (mProgress == 360){
                    mProgress = 0;
                    if (!isNext){
                        isNext = true;
                        }else{
                        isNext =false;
                    }
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(mSpeed);
                    } catch (InterruptedException e) {
                        // Throwing InterruptedException clears the interrupt flag, so the loop
                        // condition alone would keep running; break is needed.
                        break;
                    }
                }
            }
        };
        mThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mThread != null) mThread.interrupt();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        // Only the width is used, so the ring assumes a square view. With width 200 and stroke 40,
        // the centre is 100 and the radius is 80, so the stroke spans 60 to 100 from the centre
        // and its outer edge touches the view edge.
        int centre = getWidth()/2;     //获取圆心的x坐标
        int radius = centre - mCircleWidth/2;    //圆环半径
        //圆环属性，宽度，是否平滑，样式，
        mPaint.setStrokeWidth(mCircleWidth);   //画笔宽度
        mPaint.setAntiAlias(true);  //是否使用抗锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);   //设置空心

        //圆弧的矩形区域
        RectF oval = new RectF(centre-radius,centre-radius,centre+radius,centre+radius);

        mArcPaint.setStrokeWidth(mCircleWidth);   //画笔宽度
        mArcPaint.setAntiAlias(true);  //是否使用抗锯齿
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // The gradient runs diagonally across the ring's bounding box between two fixed colours;
        // it is rebuilt on every draw from the current size.
        Shader shader = new LinearGradient(centre-radius,centre-radius,centre+radius,centre+radius, Color.parseColor("#ff6b73"),Color.parseColor("#ffb400"), Shader.TileMode.CLAMP);
        //判断是否开始下一轮
        if (!isNext){
            // First round: a flat base circle with the gradient arc drawn on top.
            mPaint.setShader(null); //清除渐变
            mPaint.setColor(mFirstColor);
            canvas.drawCircle(centre,centre,radius,mPaint);
            mArcPaint.setShader(shader); //设置渐变
            // A start angle of -90 is twelve o'clock, and the sweep of mProgress degrees runs
            // clockwise; false draws only the stroke, not a pie wedge.
            canvas.drawArc(oval,-90,mProgress,false,mArcPaint);
        }else{
            // Alternate round: a gradient base circle with a flat mFirstColor arc on top, so the
            // arc appears to erase the gradient.
            mPaint.setShader(shader); //设置渐变
            canvas.drawCircle(centre,centre,radius,mPaint);
            mArcPaint.setShader(null);
            mArcPaint.setColor(mFirstColor);
            canvas.drawArc(oval,-90,mProgress,false,mArcPaint);
        }

    }
}

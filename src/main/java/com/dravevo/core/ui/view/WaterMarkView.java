/*
 * Draws a text watermark as a rotated grid of identical text blocks on a translucent surface
 * placed above the window. Styling comes from XML attributes in init and can be replaced by
 * updateWaterMarkConfig, which rebuilds the lines, copies color, size and alpha into textPaint
 * through refresh, and redraws if the surface exists. Each surfaceCreated call starts a background
 * thread that runs draws once: draws locks the canvas, clears it, rotates it about the center and
 * walks rows and columns. drawWaterTextModule draws one block and returns its size, which sets the
 * column and row steps.
 */
package com.dravevo.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravevo.core.R;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterMarkView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Rotation in degrees applied to the whole grid around the view center.
     */
    private int degress;
    private int textSize;
    private int dx; //x方向上 水印块之间的间距
    private int dy; //y方向上 水印块之间的间距
    private int textColor;
    private float textAlpha; //透明度
    /**
     * Each entry is one line of every block; with no lines, surfaceCreated starts no drawing
     * thread.
     */
    private List<String> texts = new ArrayList<>(); //水印块文字
    private Thread thread;
    private TextPaint textPaint = new TextPaint();

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView);
        // Without attributes the grid uses -30 degrees, 50 px text and alpha 0.3, while dx, dy and
        // color fall back to dimension and color resources.
        degress = a.getInt(R.styleable.WaterMarkView_wm_degree, -30);
        dx = a.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dx, getResources()
                .getDimensionPixelSize(R.dimen.wtm_default_dx));
        dy = a.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dy, getResources()
                .getDimensionPixelSize(R.dimen.wtm_default_dy));
        textColor = a.getColor(R.styleable.WaterMarkView_wm_textColor, getResources()
                .getColor(R.color.wtm_default_text_color));
        textSize = a.getDimensionPixelSize(R.styleable.WaterMarkView_wm_textSize, 50);
        textAlpha = a.getFloat(R.styleable.WaterMarkView_wm_alpha, 0.3f);
        a.recycle();

        textPaint.setAntiAlias(true);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // The 0–1 alpha is scaled to 0–255 and truncated: 0.3 gives 76.
        int alpha = (int) (textAlpha * 255);
        textPaint.setAlpha(alpha);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT); //translucent半透明 transparent透明
        setZOrderOnTop(true);//置于窗口顶层
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (texts == null || texts.size() <= 0) return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                draws();
            }
        });
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    //Surface销毁时中断绘制线程
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * 在子线程中向屏幕输出水印内容
     */
    private void draws() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas(null);  //获得Canvas对象，开始画图
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) return;
        // The longer side bounds the drawing area. For 1080×1920, MaxLenght is 1920, AdapterHeight
        // is 0 and startX is -420, so rows run from y 0 while below 1920 and columns from x -420
        // while below 2340, reaching past the edges so rotated rows still cover the corners.
        int MaxLenght = width > height ? width : height;
        /*绘制的轨迹为倾斜状的正方形，因为canvas都是矫形的，因此必定会有斜边滚动到轨迹外,
         *因此在这里进行放大Canvas的绘制区域
         */
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.rotate(degress, width / 2, height / 2);
        int AdapterHeight = (height - MaxLenght) / 2;
        for (int position = AdapterHeight; position < MaxLenght - AdapterHeight; ) {
            // Saving and restoring per row leaves the rotation applied before the loop in place.
            canvas.save();
            int startX = (width - MaxLenght) / 2;

            //此处在这个循环内 表示绘制一行的逻辑
            //Y 轴的步进 TextView的 demoHeight + dy

            //x轴连续绘制
            int demoHeight = 0;
            for (int x = startX; x < MaxLenght - startX; ) {
                CoordinateModle modle = drawWaterTextModule(x, position, canvas, texts);
                // Every block draws the same lines, so the last block's height serves as the row
                // height.
                demoHeight = modle.getWtmHeight();
                //间隔 = 相邻绘制WaterTextModle的文字宽度与分别和间距的和
                x += modle.getWtmWidth() + dx;
            }
            position = position + demoHeight + dy;

            //还原画布
            canvas.restore();
        }
        holder.unlockCanvasAndPost(canvas);

    }

    /**
     * initY is the first baseline; each later line moves down by 1.5 times the previous line's
     * height and shifts so its center sits under the previous one. With a 200×40 first line at x 0
     * and a 100×40 second line, the second is drawn at x 50, y initY+60, and the block is 200 wide
     * and 100 high.
     */
    private CoordinateModle drawWaterTextModule(int initX, int initY, Canvas canvas, List<String> drawTexts) {
        Rect rect = new Rect();
        CoordinateModle coordinateModle = new CoordinateModle();
        int yStep = initY;
        int truthWidth = 0;
        int demoHeight = 0;
        int maxWidth = 0;

        //initX, positoin都是相对所画WaterTextModle的偏移量
        //不断自增的绘制偏移量即为该次Module的高度
        for (int index = 0; index < drawTexts.size(); index++) {
            textPaint.getTextBounds(drawTexts.get(index), 0, drawTexts.get(index).length(), rect);
            if (truthWidth == 0) {
                truthWidth = rect.width();
                demoHeight = rect.height();
            } else {
                //下一行文字相对上一行水平居中
                yStep += demoHeight + demoHeight / 2;
                initX = initX + truthWidth / 2;
                truthWidth = rect.width();
                demoHeight = rect.height();
                initX = initX - truthWidth / 2;
            }
            maxWidth = maxWidth < truthWidth ? truthWidth : maxWidth;
            canvas.drawText(drawTexts.get(index), initX, yStep, textPaint);
        }
        coordinateModle.setWtmWidth(maxWidth);
        coordinateModle.setWtmHeight(yStep - initY + demoHeight);
        return coordinateModle;
    }

    public void updateWaterMarkConfig(WaterMarkConfig config) {
        // Lines are the configured texts, then an optional date-time line in yyyy-MM-dd HH:mm form
        // and an optional device id, in that order.
        List<String> wtmTexts = config.getWtmTexts();
        boolean isShowDateTime = config.isShowDateTime();
        boolean isShowDeviceID = config.isShowDeviceID();
        String wtmColor = config.getWtmColor();
        int wtmTextSize = config.getWtmTextSize();
        float wtmTransparency = config.getWtmTransparency();

        List<String> needToUpdate = new ArrayList<>();
        needToUpdate.addAll(wtmTexts);
        if (isShowDateTime)
            needToUpdate.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis())));
        if (isShowDeviceID)
            needToUpdate.add(SystemUtils.getDevicesID(getContext()));
        setWaterTexts(needToUpdate);
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
        // before size and alpha are applied.
        setTextColor(Color.parseColor(wtmColor));
        setTextSize(wtmTextSize);
        setTextAlpha(wtmTransparency);
        // The setters only store fields, so refresh must run for the new color, size and alpha to
        // reach textPaint.
        refresh();
        // A valid surface is redrawn now; otherwise the next surfaceCreated draws with the new
        // values.
        if (getHolder().getSurface().isValid()) {
            surfaceCreated(getHolder());
        }
    }

    private void refresh() {
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        int alpha = (int) (textAlpha * 255);
        textPaint.setAlpha(alpha);
    }

    public void setWaterTexts(List<String> strings) {
        // Stores the caller's list itself, so later changes to it show up in the next draw.
        texts = strings;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextAlpha(float alpha) {
        textAlpha = alpha;
    }

    /**
     * Size in pixels of one drawn block: the width spaces the columns and the height spaces the
     * rows.
     */
    private static class CoordinateModle {
        private int wtmWidth;
        private int wtmHeight;

        int getWtmWidth() {
            return wtmWidth;
        }

        void setWtmWidth(int wtmWidth) {
            this.wtmWidth = wtmWidth;
        }

        int getWtmHeight() {
            return wtmHeight;
        }

        void setWtmHeight(int wtmHeight) {
            this.wtmHeight = wtmHeight;
        }
    }
}

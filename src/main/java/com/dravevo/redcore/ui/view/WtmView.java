/*
 * Tiles a rotated watermark of text lines across the whole view. draws rotates the canvas by -30
 * degrees about the centre, then walks rows and columns over a square the size of the view's
 * longer side, calling drawWaterTextModule for each block. That method draws the lines stacked and
 * centred, and returns the block size, which sets the step to the next column and the next row.
 * Nothing is drawn until setTextList supplies a non-empty list.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WtmView extends View{
    private static final int DX = 80;
    private static final int DY = 120;
    private static final int ANGLE = -30;  //角度
    private static final int DEFAULT_ALPHA = 76;
    private static final int DEFAULT_SIZE = 35;  //文字大小
    private static final int DEFAULT_COLOR = Color.parseColor("#CDCDCD"); //水印文字的颜色
    private TextPaint mTextPaint = new TextPaint();   //画笔
    private List<String> mTextList = new ArrayList<>();

    public WtmView( Context context ){
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        mTextPaint.setAntiAlias(true);    //抗锯齿
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(DEFAULT_COLOR);
        mTextPaint.setTextSize(DEFAULT_SIZE);
        mTextPaint.setAlpha(DEFAULT_ALPHA);
    }

    @Override
    protected void onDraw( Canvas canvas ){
        draws(canvas);
    }

    private void draws( Canvas canvas ){
        if (mTextList.size() == 0)
            return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if(width == 0 || height == 0) return;

        // The square uses the longer side and starts at negative offsets, so it is larger than the
        // view and the rotated tiles still cover the corners; for a 1080×1920 view, x runs from
        // -420 to 2340 and y from 0 to 1920.
        int length = width > height ? width : height;

        canvas.rotate(ANGLE, width / 2, height / 2);
        int startX1 = (width-length) / 2;
        int startY1 = (height-length) / 2;
        for (int top = startY1; top < length - startY1; ) {
            canvas.save();
           CoordinateModle coordinates = null;
            for (int left = startX1; left < length - startX1; left += coordinates.getWtmWidth() + DX) {
               coordinates = drawWaterTextModule(left, top, canvas, mTextList);
            }
            // If the inner loop never ran, coordinates is still null and the row advances by DY
            // alone.
            top += coordinates == null ? DY : coordinates.getWtmHeight() + DY;
            canvas.restore();
        }
    }

    private CoordinateModle drawWaterTextModule( int left, int top, Canvas canvas, List<String> list ){
        Rect bounds = new Rect();
        CoordinateModle coordinates = new CoordinateModle();
        int startTop = top;
        int maxWidth = 0;
        int lineHeight = 0;
        int tempWidth = 0;
        for (int i = 0; i < list.size(); i++) {
            mTextPaint.getTextBounds(list.get(i), 0, list.get(i).length(), bounds);//获得文字宽高
            if (tempWidth == 0) {
                tempWidth = bounds.width();    //文字宽度
                lineHeight = bounds.height();   //文字高度
            } else {
                // Each following line drops by 1.5 times the previous line's height; the y passed
                // to drawText is the text baseline.
                top = top + lineHeight + lineHeight / 2;
                // 每行文字以上一行的中心水平居中
                int centerX = left + tempWidth / 2;
                tempWidth = bounds.width();
                lineHeight = bounds.height();
                left = centerX - tempWidth / 2;
            }
            if (maxWidth < tempWidth)
                maxWidth = tempWidth;
            canvas.drawText(list.get(i), left, top, mTextPaint);
        }
        coordinates.setWtmWidth(maxWidth);
        // The height spans from the first baseline to the last one, plus the last line's height.
        coordinates.setWtmHeight(top - startTop + lineHeight);
        return coordinates;
    }

    public void setTextList(List<String> list) {
        // The list is stored as given and is read on the next onDraw.
        mTextList = list;
    }

    public void setColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setSize(int size) {
        mTextPaint.setTextSize(size);
    }

    private static final class CoordinateModle {
        private int wtmWidth;
        private int wtmHeight;

        int getWtmWidth() {
            return wtmWidth;
        }

        void setWtmWidth( int pWtmWidth ){
            wtmWidth = pWtmWidth;
        }

        int getWtmHeight() {
            return wtmHeight;
        }

        void setWtmHeight( int pWtmHeight ){
            wtmHeight = pWtmHeight;
        }
    }
}

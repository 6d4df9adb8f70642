/*
 * Each label's data is kept in mLabelDatas at the index of its child view, and that index is also
 * the view's tag. getSelectLabelDatas relies on this by pairing child i with data i. onMeasure and
 * onLayout walk the children with the same wrapping rule, starting a new row when the next label
 * would pass the usable width. mWordSpacing separates labels and mLineSpacing separates rows.
 * Selection lives only in each view's selected state, which the colour and frame state lists
 * follow.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one TextView per label in rows that wrap at the view's width. Tapping a label toggles
 * its selected state (any number may be selected); getSelectLabelDatas answers the data of the
 * selected labels in label order.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF1E88E5");

    private final List<Object> mLabelDatas = new ArrayList<>();
    /**
     * Spacings and label padding are fixed in dp at construction.
     */
    private final int mLineSpacing;
    private final int mWordSpacing;
    private final int mPaddingH;
    private final int mPaddingV;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLineSpacing = dp(10);
        mWordSpacing = dp(10);
        mPaddingH = dp(14);
        mPaddingV = dp(6);
    }

    /**
     * Replaces all labels; the provider gives each label's text. Every label starts unselected.
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Views and data are cleared together so their indexes stay paired; a null list leaves the
        // view empty.
        removeAllViews();
        mLabelDatas.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = newLabel();
            // Without a provider the text is String.valueOf(data), so a null item shows as the
            // word null.
            label.setText(provider == null ? String.valueOf(data) : provider.getLabelText(label, i, data));
            label.setTag(i);
            label.setOnClickListener(this);
            mLabelDatas.add(data);
            addView(label);
        }
    }

    /**
     * The data of the selected labels, in the order they were given to setLabels.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> selected = new ArrayList<>();
        // Pairs child i with mLabelDatas entry i, in the order setLabels added them.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add((T) mLabelDatas.get(i));
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        // Toggling only flips the view's state: the state lists built in newLabel restyle it, and
        // no listener is told.
        v.setSelected(!v.isSelected());
    }

    private TextView newLabel() {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
        // The selected state comes first because a state list uses the first matching entry; the
        // empty set matches every state.
        label.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{COLOR_SELECTED, COLOR_NORMAL}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, frame(COLOR_SELECTED));
        background.addState(new int[]{}, frame(Color.parseColor("#FFCCCCCC")));
        label.setBackground(background);
        return label;
    }

    private GradientDrawable frame(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Rounded corners of 15dp, a white fill and a 1dp border in the given colour.
        drawable.setCornerRadius(dp(15));
        drawable.setStroke(dp(1), color);
        return drawable;
    }

    private int dp(float value) {
        // The result is truncated to whole pixels; for example, 10dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Room for the labels of one row; an unbounded width never wraps.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        // Children are measured AT_MOST the row width, so a single long label is capped at one
        // row; with an unbounded width they measure freely. Heights are never bounded.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLine),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row breaks only when it already holds a label, so a label wider than the row still
            // gets a row of its own. Example: with a row width of 300, labels of 120 and 150 and a
            // spacing of 10 fill 280 on one row; a third label of 40 would need 330, so it starts
            // a new row.
            if (lineWidth > 0 && lineWidth + mWordSpacing + w > maxLine) {
                // next row
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight + mLineSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? mWordSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // The last row is added after the loop, since no break closes it.
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;

        // resolveSize keeps the content size within an AT_MOST limit and takes an EXACTLY size as
        // given.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge in the view's own coordinates, inside its padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Mirrors the rule in onMeasure: x past the left padding means the row already holds a
            // label. Rows therefore come out as measured when the final width equals the measured
            // one.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mLineSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // x now includes the spacing before the next label.
            x += w + mWordSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * Gives the text shown for one label.
     */
    public interface LabelTextProvider<T> {
        /**
         * Also receives the new TextView and its index, so it may style the label as well.
         */
        CharSequence getLabelText(TextView label, int position, T data);
    }
}

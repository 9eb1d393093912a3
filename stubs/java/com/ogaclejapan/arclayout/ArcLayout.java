// Stand-in for the ArcLayout library (not the real library): a small working ViewGroup that spreads its visible
// children evenly over the upper half-circle centred on its bottom edge.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int maxHalf = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            count++;
            maxHalf = Math.max(maxHalf, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2);
        }
        if (count == 0) return;
        int width = r - l;
        int height = b - t;
        int centerX = width / 2;
        int radius = Math.max(0, Math.min(width / 2, height) - maxHalf);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // From left (180 degrees) to right (0 degrees), each child in the middle of an equal share of the arc.
            double angle = Math.PI - (index + 0.5) * Math.PI / count;
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = height - (int) Math.round(radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            index++;
        }
    }
}

/*
 * A RelativeLayout whose height always equals its width, with the width taken from whatever the
 * parent allows.
 */
package com.ixmeno.bettingtipspro.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutW extends RelativeLayout {
    public SquareRelativeLayoutW(Context context) {
        super(context);
    }

    public SquareRelativeLayoutW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayoutW(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Children were already measured against the original height spec; only this view's own
        // height is replaced. For example, a 320 px width gives 320 x 320.
        setMeasuredDimension(width, width);
    }
}

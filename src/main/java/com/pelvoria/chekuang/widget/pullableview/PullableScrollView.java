package com.pelvoria.chekuang.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells PullToRefreshLayout when it sits at its top or bottom edge.
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        View child = getChildAt(0);
        if (child == null) {
            return true;
        }
        // 滚动到底部：已滚动距离 + 可见高度 >= 内容高度
        return getScrollY() + getHeight() >= child.getHeight();
    }
}

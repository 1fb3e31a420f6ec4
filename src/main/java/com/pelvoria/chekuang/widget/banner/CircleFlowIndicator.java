package com.pelvoria.chekuang.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner indicator view type. The banners show their dots with PointView instead, so the
 * fragments only declare a field of this type.
 */
public class CircleFlowIndicator extends View {

    public CircleFlowIndicator(Context context) {
        super(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

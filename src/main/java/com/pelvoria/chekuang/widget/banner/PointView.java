/*
 * Builds a row of dot ImageViews inside a given LinearLayout and highlights one of them. addViews
 * must run first, because setPointSelect only walks the dots that addViews stored in points.
 * Calling addViews again replaces both the layout's children and that list.
 */
package com.pelvoria.chekuang.widget.banner;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvoria.chekuang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图指示点：在一个 LinearLayout 中放 count 个小圆点，选中的一个高亮。
 */
public class PointView {

    private Context context;
    /**
     * Holds the same dots, in the same order, as the children added to the layout, so an index
     * here equals the position passed to setPointSelect.
     */
    private List<ImageView> points = new ArrayList<ImageView>();

    public PointView(Context context) {
        this.context = context;
    }

    /**
     * Replaces the layout's children with count dots; the first one starts selected.
     */
    public void addViews(LinearLayout layout, int count) {
        layout.removeAllViews();
        points.clear();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2, 6*2+0.5 = 12.5 truncates to 12 px, and
        // the margin 3*2+0.5 gives 6 px.
        int size = (int) (6 * density + 0.5f);
        int margin = (int) (3 * density + 0.5f);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(context);
            point.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            layout.addView(point, params);
            points.add(point);
        }
        setPointSelect(0);
    }

    /**
     * 选中第 position 个点，其余恢复普通状态
     */
    public void setPointSelect(int position) {
        for (int i = 0; i < points.size(); i++) {
            ImageView point = points.get(i);
            // A position outside 0..size-1 leaves every dot normal, and with count 0 the loop does
            // nothing.
            boolean selected = i == position;
            point.setSelected(selected);
            point.setImageResource(selected ? R.drawable.point_select : R.drawable.point_normal);
        }
    }
}

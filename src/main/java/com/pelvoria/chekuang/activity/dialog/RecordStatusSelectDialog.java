/*
 * Shows a full-screen bottom-anchored popup of record-status choices and reports the chosen one to
 * a BaseInfoUpdate callback. The constructor inflates the layout and builds the popup once;
 * showView then displays it. Each click is routed through one shared listener. A status button
 * sends a two-element String array of {status code, display label} to the callback, and every
 * click, cancel included, then dismisses the popup.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

public class RecordStatusSelectDialog {

    private View contentView;
    /**
     * Created once in initViews; showView and closeView both act on this same instance.
     */
    private PopupWindow myPopupW;

    private Context context;
    private BaseInfoUpdate baseInfo;

    public RecordStatusSelectDialog(Context context, BaseInfoUpdate updateInfo) {
        this.context = context;
        this.baseInfo = updateInfo;
        initViews();
    }

    private void initViews() {
        // All six buttons share itemClickListener, which tells them apart by view id.
        contentView = View.inflate(context, R.layout.dialog_recordstatus_select, null);
        Button status0Btn = contentView.findViewById(R.id.record_status0_btn);
        status0Btn.setOnClickListener(itemClickListener);
        Button status1Btn = contentView.findViewById(R.id.record_status1_btn);
        status1Btn.setOnClickListener(itemClickListener);
        Button status2Btn = contentView.findViewById(R.id.record_status2_btn);
        status2Btn.setOnClickListener(itemClickListener);
        Button status3Btn = contentView.findViewById(R.id.record_status3_btn);
        status3Btn.setOnClickListener(itemClickListener);
        Button status4Btn = contentView.findViewById(R.id.record_status4_btn);
        status4Btn.setOnClickListener(itemClickListener);
        Button cancelBtn = contentView.findViewById(R.id.record_cancel_btn);
        cancelBtn.setOnClickListener(itemClickListener);

        if (myPopupW == null) {
            //PopupWindow浮动下拉框布局
            myPopupW = new MyPopupWindow(context);
            // MATCH_PARENT in both directions makes the popup cover the whole window, so the
            // layout's blank area acts as the dimmed backdrop.
            myPopupW.setWidth(LayoutParams.MATCH_PARENT);
            myPopupW.setHeight(LayoutParams.MATCH_PARENT);
            myPopupW.setBackgroundDrawable(new BitmapDrawable());
            // Being focusable and outside-touchable, with a background drawable set, lets a touch
            // outside the popup content dismiss it.
            myPopupW.setFocusable(true);
            myPopupW.setOutsideTouchable(true);
        }
    }


    public void showView(View view) {
        // The content view is attached on each call, and the popup is placed at the bottom of the
        // window that holds the anchor view, with no offset.
        myPopupW.setContentView(contentView);
        myPopupW.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        myPopupW.update();
    }

    public void closeView() {
        if (myPopupW != null) {
            myPopupW.dismiss();
        }
    }

    /**
     * Any id not listed, such as the cancel button, sends nothing and only falls through to
     * closeView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.record_status0_btn:
                    // The "all records" choice carries a null code, which callers pass on as "no
                    // status filter"; the other buttons carry the codes "1" to "4".
                    String[] status0 = new String[] { null, "全部记录" };
                    baseInfo.update(status0);
                    break;
                case R.id.record_status1_btn:
                    String[] status1 = new String[] { "1", "查询成功" };
                    baseInfo.update(status1);
                    break;
                case R.id.record_status2_btn:
                    String[] status2 = new String[] { "2", "订单驳回" };
                    baseInfo.update(status2);
                    break;
                case R.id.record_status3_btn:
                    String[] status3 = new String[] { "3", "查询无记录" };
                    baseInfo.update(status3);
                    break;
                case R.id.record_status4_btn:
                    String[] status4 = new String[] { "4", "查询失败" };
                    baseInfo.update(status4);
                    break;
            }
            // Runs after every branch, so a callback that throws would leave the popup open.
            closeView();
        }

    };

    /**
     * Its dismiss override only calls the superclass, so it behaves like a plain PopupWindow.
     */
    class MyPopupWindow extends PopupWindow {

        MyPopupWindow(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

}

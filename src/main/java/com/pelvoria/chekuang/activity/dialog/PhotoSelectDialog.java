/*
 * Bottom popup offering take photo, pick from album, enter a VIN, or cancel. Each choice is
 * reported to BaseInfoUpdate as the number 1, 2 or 3, and any button then closes the popup.
 * showVinView first reveals the VIN row and then shows the popup. showView shows it without
 * changing the visibility of that row.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

public class PhotoSelectDialog {
    private BaseInfoUpdate baseInfo;
    private Context context;
    private View contentView;
    private PopupWindow myPopupW;
    public PhotoSelectDialog(Context context,BaseInfoUpdate updateInf){
        this.context = context;
        baseInfo = updateInf;
        this.initViews();
    }
    private void initViews(){
        this.contentView = View.inflate(context, R.layout.dialog_photoselect, null);
        Button photoBtn = contentView.findViewById(R.id.photo_take_btn);
        photoBtn.setOnClickListener(itemClickListener);
        Button albumBtn = contentView.findViewById(R.id.photo_album_btn);
        albumBtn.setOnClickListener(itemClickListener);
        Button cancelBtn = contentView.findViewById(R.id.photo_cancel_btn);
        cancelBtn.setOnClickListener(itemClickListener);
        Button vinBtn = contentView.findViewById(R.id.input_vin_btn);
        vinBtn.setOnClickListener(itemClickListener);
        // Always null at this point because initViews runs only from the constructor, so each
        // instance builds one popup.
        if (myPopupW == null) {
            myPopupW = new MyPopupWindow(context);
            myPopupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            myPopupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The empty background, focus and outside-touch settings together let the back key or
            // a tap outside close the popup.
            BitmapDrawable dw = new BitmapDrawable();
            myPopupW.setBackgroundDrawable(dw);
            myPopupW.setFocusable(true);
            myPopupW.setOutsideTouchable(true);
        }
    }

    public void showView(View rootView) {
        myPopupW.setContentView(contentView);
        myPopupW.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        myPopupW.update();
    }

    /**
     * The content view is reused, so once this reveals the VIN row it stays visible for later
     * showView calls on the same instance.
     */
    public void showVinView(View rootView) {
        LinearLayout layout = contentView.findViewById(R.id.input_vin_ll);
        layout.setVisibility(View.VISIBLE);
        myPopupW.setContentView(contentView);
        myPopupW.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        myPopupW.update();
    }

    public void closeView(){
        if(myPopupW != null){
            myPopupW.dismiss();
        }
    }

    class MyPopupWindow extends PopupWindow {
        MyPopupWindow(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * listener
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The codes are 1 for take photo, 2 for album and 3 for VIN input. Cancel has no case
            // and reports nothing.
            switch (v.getId()){
                case R.id.photo_take_btn:
                    baseInfo.update(1);
                    break;
                case R.id.photo_album_btn:
                    baseInfo.update(2);
                    break;
                case R.id.input_vin_btn:
                    baseInfo.update(3);
                    break;
            }
            // Reached after every tap, including cancel, so the popup always closes once a button
            // is pressed.
            closeView();
        }
    };
}

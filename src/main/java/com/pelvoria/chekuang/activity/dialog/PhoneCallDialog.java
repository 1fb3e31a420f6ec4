/*
 * Bottom popup with a cancel button and a call button. Call opens the phone's dialer with a fixed
 * number filled in and then closes the popup. Cancel just closes it. It is built once in the
 * constructor, and showView may be called again to reshow the same content.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

public class PhoneCallDialog {
    private BaseInfoUpdate baseInfo;
    private Context context;
    private View contentView;
    private PopupWindow myPopupW;
    public PhoneCallDialog(Context context,BaseInfoUpdate updateInf){
        this.context = context;
        baseInfo = updateInf;
        this.initViews();
    }
    private void initViews(){
        this.contentView = View.inflate(context, R.layout.dialog_phonecall, null);
        Button cancelBtn = contentView.findViewById(R.id.phonecall_cancel);
        cancelBtn.setOnClickListener(itemClickListener);
        Button callBtn = contentView.findViewById(R.id.phonecall_do);
        callBtn.setOnClickListener(itemClickListener);
        // Always null here because initViews runs only from the constructor.
        if (myPopupW == null) {
            myPopupW = new MyPopupWindow(context);
            myPopupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            myPopupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // The empty background together with the focus and outside-touch settings lets a tap
            // outside the content or the back key close the popup.
            BitmapDrawable dw = new BitmapDrawable();
            myPopupW.setBackgroundDrawable(dw);
            myPopupW.setFocusable(true);
            myPopupW.setOutsideTouchable(true);
        }
    }

    /**
     * Shows the popup full screen, anchored to the bottom of rootView's window.
     */
    public void showView(View rootView) {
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
            switch (v.getId()){
                case R.id.phonecall_cancel:
                    closeView();
                    break;
                case R.id.phonecall_do:{
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"));
                    // The stored context may not be an Activity, and starting an activity from a
                    // non-Activity context requires this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Closes after handing off to the dialer, so the popup is gone when the user
                    // comes back.
                    closeView();
                }
                break;
            }
        }
    };
}

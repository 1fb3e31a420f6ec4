/*
 * Bottom popup for confirming a recharge. It shows a given price text, lets the user mark a
 * payment method, and reports a method code to BaseInfoUpdate when the recharge button is pressed,
 * then closes. payFlage holds the current method code: 0 for none, 1 for the alipay frame and 2
 * for the wxpay frame. selectPayMethod redraws the two frames and check icons to match a code. The
 * popup is built once in the constructor.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

public class RechargeDialog {
    private BaseInfoUpdate baseInfo;
    private Context context;
    private View contentView;
    private PopupWindow myPopupW;
    private ImageView alipayIV;
    private ImageView wxpayIV;
    private FrameLayout alipayFL;
    private FrameLayout wxpayFL;
    /**
     * price is assigned before initViews runs because initViews copies it into the price TextView.
     */
    public RechargeDialog(Context context, BaseInfoUpdate updateInf, String price){
        this.context = context;
        baseInfo = updateInf;
        this.price = price;
        this.initViews();
    }
    private void initViews(){
        this.contentView = View.inflate(context, R.layout.dialog_recharge, null);
        Button rechargeBtn = contentView.findViewById(R.id.rechargeBtn);
        rechargeBtn.setOnClickListener(rechargeBtnClick);
        TextView priceTV = contentView.findViewById(R.id.recharge_price_tv);
        priceTV.setText(this.price);
        Button closeBtn = contentView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });
        alipayIV = contentView.findViewById(R.id.alipay_iv);
        wxpayIV = contentView.findViewById(R.id.wxpay_iv);
        alipayFL = contentView.findViewById(R.id.alipay_fl);
        wxpayFL = contentView.findViewById(R.id.wxpay_fl);
        // A tap on the wxpay frame only marks that method. Nothing is reported until the recharge
        // button is pressed.
        wxpayFL.setOnClickListener(wxpayBtnClick);
        // Always null here since initViews runs only from the constructor.
        if (myPopupW == null) {
            myPopupW = new MyPopupWindow(context);
            myPopupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            myPopupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

    public void closeView(){
        if(myPopupW != null){
            myPopupW.dismiss();
        }
    }
    /**
     * Starts at 0, the code for no method chosen.
     */
    private int payFlage = 0;
    private String price;
    /**
     * Clears both frames and icons first, then highlights one. Example: a code of 2 gives both
     * frames the plain drawable, then gives wxpayFL the selected drawable and shows wxpayIV. A
     * code of 0, or any value other than 1 or 2, leaves both unselected.
     */
    private void selectPayMethod(int methodFlag){
        alipayIV.setVisibility(View.GONE);
        wxpayIV.setVisibility(View.GONE);
        alipayFL.setBackgroundResource(R.drawable.frame_pay);
        wxpayFL.setBackgroundResource(R.drawable.frame_pay);
        if(methodFlag == 1){
            alipayFL.setBackgroundResource(R.drawable.frame_pay_select);
            alipayIV.setVisibility(View.VISIBLE);
        }else if(methodFlag == 2){
            wxpayFL.setBackgroundResource(R.drawable.frame_pay_select);
            wxpayIV.setVisibility(View.VISIBLE);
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
    private View.OnClickListener rechargeBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            payFlage = 1;
            // Code 1 goes to the alipay branch and calls update(1). Code 2 goes to the wxpay
            // branch and calls update(2).
            switch (payFlage){
                case 1:{
                    System.out.println("Come into alipay!");
                    baseInfo.update(1);
                }break;
                case 2:{
                    System.out.println("Come into wxpay!");
                    baseInfo.update(2);
                }break;
            }
            // Closes after the callback has run.
            closeView();
        }
    };
    private View.OnClickListener wxpayBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records method 2 and redraws the frames to match.
            payFlage = 2;
            selectPayMethod(payFlage);
        }
    };
    private View.OnClickListener alipayBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records method 1 and redraws the frames to match, in the same way as the wxpay
            // listener.
            payFlage = 1;
            selectPayMethod(payFlage);
        }
    };
}

/*
 * Lets the user top up a balance, either by typing an amount or by picking a coupon from a list,
 * then paying through Alipay or WeChat Pay. Both routes open RechargeDialog, and the method chosen
 * there comes back through payMethodUpdate, which asks RechargeRequest for payment data. handler
 * receives that data as code 500 and starts the matching payment helper using the price field that
 * payMethodUpdate just set, while code 501 fills the coupon list. Alipay results return through
 * payResultInfo, and a WeChat success is picked up in onResume from the shared static
 * Constants.PAY_STATUS.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.CouponListAdapter;
import com.pelvoria.chekuang.activity.dialog.RechargeDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.alipay_new.AliPayNewHelper;
import com.pelvoria.chekuang.alipay_new.Keys;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.CouponNode;
import com.pelvoria.chekuang.request.AliPayInfoRequest;
import com.pelvoria.chekuang.request.user.CouponRequest;
import com.pelvoria.chekuang.request.user.RechargeRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.wxpay.Constants;
import com.pelvoria.chekuang.wxpay.WXPayHelper;

import java.util.List;

public class RechargeActivity extends Activity {
    private EditText priceET;
    private String price;
    private int method = 0;                     //0为没有选择充值，1为支付宝充值，2为微信充值
    private CouponNode selectCoupon;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);
        StatusBarUtil.setStatusBarMode(this,false, R.color.color_F75C54);
        // Runs before the views are built. It only starts the login screen with Type 3, and this
        // activity keeps setting itself up behind it.
        isLogin();
        getIntentData();
        initViews();
        getPayData();
    }
    private int type=0;
    private void getIntentData(){
        type = getIntent().getIntExtra("Type",0);
    }
    private void isLogin(){
        boolean isLogin = UserInfo.getInstance().isLogin();
        if (!isLogin){
            Intent intent = new Intent(this,LoginNewActivity.class);
            intent.putExtra("Type",3);
            startActivity(intent);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat success is signalled by the static flag being 1, and resetting it to 0 first
        // makes the toast appear only once. The coupon list is then fetched again on every resume,
        // including the first one after onCreate.
        if (Constants.PAY_STATUS ==1){
            Constants.PAY_STATUS=0;
            priceET.setText("");
            if (loadingDialog!=null)
                loadingDialog.closeView();
            Toast.makeText(RechargeActivity.this,"支付成功",1000).show();
        }
        getDatas();
    }
    private CouponListAdapter couponListAdapter;
    private ListView couponListLV;
    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        priceET = findViewById(R.id.recharge_price_et);
        Button rechargeBtn = findViewById(R.id.recharge_btn);
        rechargeBtn.setOnClickListener(rechargeBtnClick);
        couponListLV = findViewById(R.id.couponlist_LV);
        // The adapter starts with no data, and the list arrives later as message 501.
        couponListAdapter = new CouponListAdapter(this,null);
        couponListLV.setAdapter(couponListAdapter);
        couponListLV.setOnItemClickListener(couponItemClick);
        loadingDialog = new LoadingDialog(this,null);
    }
    private CouponRequest couponRequest;
    private void getDatas(){
        couponRequest = new CouponRequest();
        couponRequest.getCouponList(handler);
    }
    private AdapterView.OnItemClickListener couponItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            System.out.println("Come into position:"+position);
            // Picking a coupon sets the amount to the coupon's purchase amount, whatever is typed
            // in priceET.
            selectCoupon = (CouponNode)adapterView.getItemAtPosition(position);
            RechargeDialog rechargeDialog = new RechargeDialog(RechargeActivity.this,payMethodUpdate,selectCoupon.getPurchaseAmount());
            rechargeDialog.showView(view);
        }
    };
    //充值点击事件的实现
    private View.OnClickListener rechargeBtnClick =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hintKbTwo();
            String price =  priceET.getText().toString();
            if (TextUtils.isEmpty(price)){
                Toast.makeText(RechargeActivity.this,"请输入充值金额",1000).show();
                return;
            }
            // Clearing the selected coupon makes payMethodUpdate use the typed amount instead of a
            // coupon left over from an earlier tap.
            selectCoupon=null;
            method = 0;
            RechargeDialog rechargeDialog = new RechargeDialog(RechargeActivity.this,payMethodUpdate,price);
            rechargeDialog.showView(view);
        }
    };
    private BaseInfoUpdate payMethodUpdate = new BaseInfoUpdate() {
        @Override
        public void update(Object o) {
            // A null value means no method was chosen, so nothing is requested.
            if (o==null){
                return;
            }
            // Stored in a field because handler reads it later, when the 500 reply arrives, to
            // choose Alipay (1) or WeChat (2).
            method = (int)o;
            price = priceET.getText().toString();
            String chooseCouponId=null,arrivalAmount=null;
            String userId = UserInfo.getInstance().getUserNode().getUserId();
            // With a coupon, price becomes its purchase amount and arrivalAmount its arrival
            // amount. Without one, both coupon arguments stay null.
            if (selectCoupon!=null){
                price = selectCoupon.getPurchaseAmount();
                arrivalAmount = selectCoupon.getArrivalAmount();
                chooseCouponId = selectCoupon.getCouponId();
            }
            // The method is sent as a string, so 2 becomes "2", and the reply comes to handler as
            // 500.
            RechargeRequest rechargeRequest = new RechargeRequest();
            rechargeRequest.getRecharge(userId,price,arrivalAmount,chooseCouponId,String.valueOf(method),null,handler);
        }
    };
    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            // BaseHandler sees every message first, and this switch then acts on 500 (payment
            // data) and 501 (coupon list).
            super.handleMessage(msg);
            switch (msg.what){
                case 500:
                    if (msg.obj!=null){
                        String payInfo = (String)msg.obj;
                        if (method==1){
                            if (loadingDialog!=null)
                                loadingDialog.showView(couponListLV);
                            AliPayNewHelper aliPayHelper = new AliPayNewHelper(RechargeActivity.this,payResultInfo);
                            aliPayHelper.payV2(Keys.Subject,Keys.Body,price,payInfo);
                        }else if(method==2){
                            if (loadingDialog!=null)
                                loadingDialog.showView(couponListLV);
                            // WeChat takes the amount in cents: price "12.5" gives 12.5*100 =
                            // 1250, sent as "1250". The int cast drops any fraction of a cent.
                            int totalFee = (int)(Double.parseDouble(price)*100);
                            WXPayHelper wxPayHelper = new WXPayHelper(RechargeActivity.this);
                            wxPayHelper.payDo("充值",String.valueOf(totalFee),payInfo);
                        }
                    }
                    break;
                case 501:
                    System.out.println("come into handler coupon list");
                    if (msg.obj!=null){
                        List<CouponNode> coupons = (List<CouponNode>)msg.obj;
                        couponListAdapter.updateList(coupons);
                    }
                    break;
            }
        }
    };
    /**
     * 隐藏键盘
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists. Otherwise it does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    private BaseInfoUpdate payResultInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object o) {
            // The dialog is closed before the result is checked, so it also ends on failures and
            // on null results.
            if (loadingDialog!=null)
                loadingDialog.closeView();
            if (o==null)
                return;
            int payResult = (int)o;
            // Only 100 counts as success. The user info is then requested again for the stored
            // phone number, and the request is skipped when that number is empty.
            if (payResult==100){
                priceET.setText("");
                //发送请求，更新用户信息
                UserInfoRequest userInfoRequest = new UserInfoRequest();
                String phoneNum = UserInfo.getInstance().getUserNode().getMobilePhone();
                if (!TextUtils.isEmpty(phoneNum)){
                    userInfoRequest.userInfoRequest(phoneNum,handler);
                }
            }
        }
    };
    //获取支付宝支付信息
    private void getPayData(){
        AliPayInfoRequest aliPayInfoRequest = new AliPayInfoRequest();
        // Called once from onCreate with a null handler argument.
        aliPayInfoRequest.getAliPayInfo(null);
    }
}

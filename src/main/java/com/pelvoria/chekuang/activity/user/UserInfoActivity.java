/*
 * Account screen showing the signed-in user's phone number, with rows that open the password-reset
 * and phone-change screens, plus a logout button. Logout fires a logout request with the user id
 * and registration id. It then clears the login flag and stored user info, blanks the saved
 * account and password preferences, and returns LOGOUTSUCCESS to the caller before finishing.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.LogoutRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;

public class UserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        initViews();
    }
    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));

        TextView telPhoneTV = findViewById(R.id.tel_tv);
        // Set once in initViews, so a number changed on the phone-change screen is not shown until
        // this activity is created again.
        telPhoneTV.setText(UserInfo.getInstance().getUserNode().getMobilePhone());

        LinearLayout updatePasswordLL = findViewById(R.id.updatepassword_ll);
        updatePasswordLL.setOnClickListener(itemLLClick);

        LinearLayout updateTelephoneLL = findViewById(R.id.updatetelphoe_ll);
        updateTelephoneLL.setOnClickListener(itemLLClick);

        Button logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(logoutBtnClick);
    }

    private View.OnClickListener itemLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both rows and tells them apart by view id; any other id does
            // nothing.
            switch (v.getId()){
                case R.id.updatepassword_ll:
                    Intent intent = new Intent(UserInfoActivity.this,ResetPasswordVerifyCodeActivity.class);
                    UserInfoActivity.this.startActivity(intent);
                    break;
                case R.id.updatetelphoe_ll:
                    intent = new Intent(UserInfoActivity.this,ResetTelephoneActivity.class);
                    UserInfoActivity.this.startActivity(intent);
                    break;
            }
        }
    };

    private View.OnClickListener logoutBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogoutRequest logoutRequest = new LogoutRequest();
            // The ids are read before the user info is cleared below; no handler is passed, and
            // the screen goes on to finish at once.
            logoutRequest.logouRequest(UserInfo.getInstance().getUserNode().getUserId(), UserInfo.getInstance().getRegistrationId());
            //将自动登录变为手动登录
            UserInfo.getInstance().setLogin(false);
            UserInfo.getInstance().clearUserInfo();
            //清除保存的账户密码
            SharedPrefsUtil.putValue(UserInfoActivity.this,"Account",null);
            SharedPrefsUtil.putValue(UserInfoActivity.this,"Password",null);
            SharedPrefsUtil.putValue(UserInfoActivity.this,"Password",null);
            Intent intent = new Intent();
            // The caller gets LOGOUTSUCCESS only after the request is fired and the local state
            // above is cleared.
            UserInfoActivity.this.setResult(Constants.LOGOUTSUCCESS, intent);
            finish();
        }
    };
}

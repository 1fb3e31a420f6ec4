/*
 * Collects free-text feedback and submits it, together with the logged-in user's id, through
 * OpinionRequest. Replies arrive on handler, which closes the loading dialog and lets BaseHandler
 * process the message. On code 501 it confirms the submission and clears the text box.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.OpinionRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;

public class OpinionActivity extends Activity {
    private EditText opinionET;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_opinion);
        StatusBarUtil.setStatusBarMode(this,false, R.color.color_F75C54);
        initViews();
    }
    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        opinionET = findViewById(R.id.opinion_et);
        Button submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(submitBtnClick);
        loadingDialog = new LoadingDialog(this,null);
    }
    private View.OnClickListener submitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String opinion = opinionET.getText().toString();
            // Only an empty box is rejected, so text made only of spaces is still sent.
            if (TextUtils.isEmpty(opinion)){
                Toast.makeText(OpinionActivity.this,"请输入您意见",1000).show();
                return;
            }
            if (loadingDialog!=null)
                loadingDialog.showView(view);
            // Requires UserInfo to hold a user node, since getUserNode() is used without a null
            // check.
            String userId = UserInfo.getInstance().getUserNode().getUserId();
            new OpinionRequest().submitOpinion(opinion,userId,handler);
        }
    };
    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before super.handleMessage, so it closes whatever BaseHandler
            // does with the message.
            if (loadingDialog!=null)
                loadingDialog.closeView();
            super.handleMessage(msg);
            // Code 501 is the success reply, and clearing the box leaves it ready for new input.
            if (msg.what== 501){
                Toast.makeText(OpinionActivity.this,"提交成功",1000).show();
                opinionET.setText("");
            }
        }
    };
}

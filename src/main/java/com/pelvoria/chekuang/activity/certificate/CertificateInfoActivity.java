/*
 * Shows one stored personal certificate passed in the intent extra "Person": the name, the ID
 * number, and the front and back card images loaded with Glide. The delete button opens a
 * confirmation dialog; when the user confirms, a loading dialog appears and a delete request is
 * sent with the current user's id and the certificate id. The request answers on handler, which
 * closes the loading dialog for any message and finishes the screen only on DELETE_SUCCESS.
 */
package com.pelvoria.chekuang.activity.certificate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.dialog.JudgeDialog;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.request.person.PersonRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

public class CertificateInfoActivity extends Activity {

    /**
     * Null when the extra is missing, in which case only the back button works.
     */
    private PersonNode personNode;

    /**
     * Created on the first confirmed delete and reused after that, so repeated deletes show the
     * same dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_info);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        personNode = (PersonNode) getIntent().getSerializableExtra("Person");
        initViews();
    }

    private void initViews() {
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        // Returning here leaves the fields empty and the delete button without a listener, so no
        // delete can be sent without a certificate.
        if(personNode == null){
            return;
        }
        TextView nameTV = findViewById(R.id.nameTV);
        nameTV.setText(personNode.getName());
        TextView idCardTV = findViewById(R.id.cardIdTV);
        idCardTV.setText(personNode.getIDNumber());
        ImageView frontIV = findViewById(R.id.frontIV);
        Glide.with(this).load(personNode.getIDCard()).into(frontIV);
        ImageView reverseIV = findViewById(R.id.reverseIV);
        Glide.with(this).load(personNode.getIDCardReverse()).into(reverseIV);
        Button deleteBtn = findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(itemClick);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.deleteBtn) {
                new JudgeDialog(CertificateInfoActivity.this, new BaseInfoUpdate() {
                    @Override
                    public void update(Object object) {
                        if (object == null) {
                            return;
                        }
                        // The dialog answers with a Boolean; false, like null, does nothing.
                        boolean judgeInfo = (boolean) object;
                        if (judgeInfo) {
                            if (loadingDialog != null) {
                                loadingDialog.showView(v);
                            } else {
                                loadingDialog = new LoadingDialog(CertificateInfoActivity.this, "删除信息...", null);
                                loadingDialog.showView(v);
                            }
                            String userId = UserInfo.getInstance().getUserNode().getUserId();
                            // personNode is non-null here, because the delete listener is only set
                            // after the null check in initViews.
                            new PersonRequest().deletePersonCertificate(userId, personNode.getID(), handler);
                        }
                    }
                }).showView(v, "提示", "是否删除该信息");
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed first for every reply, so a delete that fails still hides the progress dialog
            // and leaves the screen open.
            if (loadingDialog != null) {
                loadingDialog.closeView();
            }
            if (msg.what == Constants.DELETE_SUCCESS) {
                ToastUtils.showLong("信息删除成功");
                finish();
            }
        }
    };

}

/*
 * Shows the signed-in user's certificates in a list and routes taps to a detail screen, an add
 * screen or a phone-call popup. onCreate builds the views and click handlers once, and onResume
 * requests the list again every time the screen comes back to the front, so a certificate added on
 * another screen shows up on return. The request reports back through the handler field, which
 * either fills the adapter or shows a toast. The add icon and the phone text share one click
 * listener that picks its action by view id.
 */
package com.pelvoria.chekuang.activity.certificate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.PersonCertificatesAdapter;
import com.pelvoria.chekuang.activity.dialog.PhoneCallDialog;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.request.person.PersonRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 证书查询
 */
public class SearchCertificatesActivity extends Activity {
    /**
     * Created in initRecyclerview during onCreate, which always runs before onResume starts the
     * request, so it is set by the time the handler fills it.
     */
    private PersonCertificatesAdapter certificatesAdapter;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_certificates);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        initViews();
        initPhone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from the
        // detail or add screens.
        initDatas();
    }

    private void initViews() {
        ImageButton backBtn = this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        this.initRecyclerview();
        ImageView addIV = findViewById(R.id.addIV);
        // itemClick is a field initializer, so it already exists when onCreate reaches this line.
        addIV.setOnClickListener(itemClick);
    }

    private void initRecyclerview() {
        RecyclerView recyclerView = this.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        certificatesAdapter = new PersonCertificatesAdapter(this);
        recyclerView.setAdapter(certificatesAdapter);
        certificatesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The item at a position is taken from the list last passed to setNewData, and the
                // cast holds because only PersonNode lists are given to the adapter.
                PersonNode personNode = (PersonNode) baseQuickAdapter.getItem(position);
                Intent intent = new Intent(SearchCertificatesActivity.this, CertificateInfoActivity.class);
                // The detail screen reads the node back under the key "Person". Putting it in the
                // Intent means PersonNode must be Serializable or Parcelable for this overload to
                // apply.
                intent.putExtra("Person", personNode);
                SearchCertificatesActivity.this.startActivity(intent);
            }
        });
    }

    private void initPhone() {
        TextView phoneTV = findViewById(R.id.phoneTV);
        phoneTV.setOnClickListener(itemClick);
    }

    /**
     * 设置数据
     */
    private void initDatas() {
        // Relies on UserInfo already holding a user node with an id, so this screen must only be
        // reached after that node has been set.
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        PersonRequest request = new PersonRequest();
        // Nothing is returned here. The result comes back later as a Message to handler.
        request.getPersonCertificatesList(userId, 1, 100, handler);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.phoneTV:
                    // The popup gets no BaseInfoUpdate because its call and cancel buttons do not
                    // use one.
                    PhoneCallDialog mPhoneCallDialog = new PhoneCallDialog(SearchCertificatesActivity.this, null);
                    mPhoneCallDialog.showView(view);
                    break;
                case R.id.addIV:
                    Intent intent = new Intent(SearchCertificatesActivity.this, CertificateAddNewActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 501 carries the certificate list in obj, and Constants.REQUEST_ERROR
            // carries a text to show.
            switch (msg.what) {
                // list of certificates
                case 501:{
                    // A reply with no payload is dropped, so the adapter keeps whatever it showed
                    // before.
                    if (msg.obj == null) {
                        return;
                    }
                    List<PersonNode> nodes = (List<PersonNode>) msg.obj;
                    // setNewData replaces the whole list rather than appending, so each reload
                    // shows only the latest result.
                    certificatesAdapter.setNewData(nodes);
                }
                break;
                // message to show
                case Constants.REQUEST_ERROR:{
                    // An error with no text shows nothing at all.
                    if (msg.obj == null) {
                        return;
                    }
                    String mess = (String) msg.obj;
                    Toast.makeText(SearchCertificatesActivity.this,mess, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };
}

/*
 * Shows the current user's insurance records in a list. On creation it sets up an empty adapter
 * and requests the records for the user id held by UserInfo. When the handler receives
 * BX_RECORDS_SUCCESS, it fills the adapter. Tapping a row opens InsuranceInfoActivity with that
 * record's request id and order type. reloadDatas posts message 1, which the handler answers by
 * calling getDatas again.
 */
package com.pelvoria.chekuang.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.InsuranceRecordsAdapter;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.InsuranceNode;
import com.pelvoria.chekuang.request.record.BXRecordsRequest;

import java.util.List;

public class SecondActivity extends Activity {

    private ListView listView;
    private InsuranceRecordsAdapter insuranceAdapter;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.viewpage_tool_item2);

        initViews();
        getDatas();
    }

    private void initViews() {
        listView = findViewById(R.id.bxrecords_LV);
        // The adapter starts with null data, so the list stays empty until the records message
        // arrives.
        insuranceAdapter = new InsuranceRecordsAdapter(SecondActivity.this, null);
        listView.setAdapter(insuranceAdapter);
        listView.setOnItemClickListener(itemRecordsClick);
    }

    private void getDatas() {
        // Assumes UserInfo already holds a user node. The records are not returned here; they come
        // back later as a message on handler.
        new BXRecordsRequest().getBXRecords(UserInfo.getInstance().getUserNode().getUserId(), handler);
    }

    private AdapterView.OnItemClickListener itemRecordsClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row object comes from the adapter through getItemAtPosition. A null item is
            // ignored, so nothing opens.
            InsuranceNode selectNode = (InsuranceNode) parent.getItemAtPosition(position);
            if (selectNode == null) {
                return;
            }

            Intent intent = new Intent(SecondActivity.this, InsuranceInfoActivity.class);
            intent.putExtra("RequestId", selectNode.getRequestId());
            intent.putExtra("OrderType", selectNode.getOrderType());
            startActivity(intent);
        }
    };

    public void reloadDatas() {
        if (handler != null) {
            // Message 1 makes the handler call getDatas, so the reload runs on the handler's
            // thread rather than the caller's.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Handles both the internal reload message (1) and the request's success result. Any other
     * what value does nothing here beyond BaseHandler's own handling.
     */
    private Handler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                getDatas();
                break;

            case Constants.BX_RECORDS_SUCCESS:
                // A null payload leaves the list as it was.
                if (msg.obj != null) {
                    List<InsuranceNode> datas = (List<InsuranceNode>) msg.obj;
                    insuranceAdapter.updateDatas(datas);
                }
                break;
            default:
                break;
            }

        }
    };

    public void setMainActivity(Activity activity){
        
        
    }

    
}

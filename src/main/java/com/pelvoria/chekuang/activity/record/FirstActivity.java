/*
 * Shows the user's model-query records, filtered by brand, status and the typed VIN, and grouped
 * under header rows. getDatas sends the filter to ModelRecordsRequest with the shared handler. The
 * handler stops any pull-to-refresh spinner. On a success message it rebuilds the list through
 * addBYItem, then asks for fresh user info. The brand filter comes back through onActivityResult
 * from BrandsActivity, and the status filter comes from RecordStatusSelectDialog through
 * statusSelectUpdate. A login listener, registered in onCreate and removed in onDestroy, resets
 * both filters and reloads. Brand picking and the status dialog use the activity given to
 * setMainActivity, so that must be set before those rows are tapped.
 */
package com.pelvoria.chekuang.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.RecordStatusSelectDialog;
import com.pelvoria.chekuang.activity.search.BrandsActivity;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.node.MaintainceNode;
import com.pelvoria.chekuang.request.record.ModelRecordsRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.DipPxUtil;
import com.pelvoria.chekuang.widget.BYItemView;
import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstActivity extends Activity{

    /**
     * The host activity. The brand picker is started from it, so the picker's result is delivered
     * to that activity's onActivityResult.
     */
    private Activity activity;

    private LinearLayout itemsLL;
    private TextView searchTV;

    private LinearLayout brandRecordsLL;
    private TextView brandRecordsTV;
    private LinearLayout statusRecordsLL;
    private TextView statusRecordsTV;

    private EditText vinET;

    private BrandNode brandItem = new BrandNode(); //默认全部
    /**
     * Starts null; getDatas passes it straight through as the status filter.
     */
    private String status;   // 默认查询全部


    private PullRefreshListener pullRefreshListener;


    //下拉刷新监听器
    private class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        /**
         * Set when a gesture starts, so closeRefreshLoad can end whichever indicator is active.
         * Both stay null until the first pull.
         */
        private PullToRefreshLayout refreshLayout;
        private PullToRefreshLayout loadLayout;

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            System.out.println("come into onRefresh");
            refreshLayout = pullToRefreshLayout;
            getDatas(brandItem, status);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            System.out.println("come into onLoadMore");
            loadLayout = pullToRefreshLayout;
        }

        public void closeRefreshLoad() {
            if (refreshLayout != null) {
                refreshLayout.refreshFinish(0);
            }
            if (loadLayout != null) {
                loadLayout.loadmoreFinish(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpage_tool_item1);
        initView();
        getDatas(brandItem, status);
        //添加登录数据更新监听器
        UserInfo.getInstance().addUpdateDataLogin(updateInfoLogin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除登录数据更新监听器
        UserInfo.getInstance().removeUpdateDataLogin(updateInfoLogin);
    }

    public void setMainActivity(Activity activity) {
        this.activity = activity;

    }

    /**
     * Posts message 1 so that initView and a fresh query run through the handler rather than on
     * the caller's stack.
     */
    public void reloadDatas() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    //初始化界面
    public void initView() {
        // A new listener is created each time initView runs, including the rerun from handler
        // message 1, and the old one is replaced.
        pullRefreshListener = new PullRefreshListener();
        PullToRefreshLayout refreshView = findViewById(R.id.refresh_view);
        //设置不能上拉加载
        refreshView.closePullUp();
        refreshView.setOnRefreshListener(pullRefreshListener);

        itemsLL = findViewById(R.id.by_ll);

        brandRecordsLL = findViewById(R.id.brand_records_ll);
        brandRecordsLL.setOnClickListener(itemLLClick);

        statusRecordsLL = findViewById(R.id.status_records_ll);
        statusRecordsLL.setOnClickListener(itemLLClick);

        brandRecordsTV = findViewById(R.id.brand_records_tv);
        statusRecordsTV = findViewById(R.id.status_records_tv);

        vinET = findViewById(R.id.vin_et);

        searchTV = findViewById(R.id.search_tv);
        searchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas(brandItem, status);
            }
        });

    }

    //加载数据
    private void getDatas(BrandNode brandNode, String status) {
        System.out.println("come into first activity get datas");
        String vin = vinET.getText().toString();

        ModelRecordsRequest request = new ModelRecordsRequest();
        request.getModelRecords("", brandNode.getBrandId(),
                UserInfo.getInstance().getUserNode().getUserId(), status, vin, handler);
    }

    private View.OnClickListener itemLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.brand_records_ll:
                    Intent intent = new Intent(FirstActivity.this, BrandsActivity.class);
                    intent.putExtra("type", 1);
                    // The request code is checked in onActivityResult, and the type extra 1 is
                    // passed to BrandsActivity.
                    activity.startActivityForResult(intent, Constants.BRAND_RECORD_ACTIVITY);
                    break;
                case R.id.status_records_ll:
                    // A fresh dialog is built on every tap, and its choice comes back through
                    // statusSelectUpdate.
                    RecordStatusSelectDialog statusSelectDialog = new RecordStatusSelectDialog(activity,
                            statusSelectUpdate);
                    statusSelectDialog.showView(view);
                    break;
            }
        }
    };


    //状态选择更新的数据
    private BaseInfoUpdate statusSelectUpdate = new BaseInfoUpdate() {
        @Override
        public void update(Object data) {
            if (data ==null) {
                return;
            }
            String[] statusArray = (String[])data;
            status = statusArray[0];
            statusRecordsTV.setText(statusArray[1]);
            getDatas(brandItem, status);
        }
    };

    private Handler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message message) {
            // Any message ends the refresh and load-more spinners first, including user-info
            // replies that match no case.
            super.handleMessage(message);
            if (pullRefreshListener != null) {
                pullRefreshListener.closeRefreshLoad();
            }
            switch (message.what) {
                case 1://加载界面内容
                    // Rebinds all views and listeners before querying again.
                    initView();
                    getDatas(brandItem, status);
                    break;
                case 501://请求数据成功
                        // A null payload returns early, so the list keeps its old rows and no
                        // user-info refresh is made.
                        if (message.obj == null) {
                            return;
                        }
                        else {
                            Map modelRecords = (Map) message.obj;
                            // The old rows are cleared before rebuilding so that results never
                            // pile up across queries.
                            itemsLL.removeAllViews();
                            addBYItem(modelRecords);
                        }
                          //重新用户获取信息，刷新查询次数
                        UserInfoRequest request = new UserInfoRequest();
                        String telephone = UserInfo.getInstance().getUserNode().getMobilePhone();
                        if (!TextUtils.isEmpty(telephone)) {
                            // Its reply comes back to this same handler. No case here matches it
                            // beyond stopping the spinners.
                            request.userInfoRequest(telephone, handler);
                        }
                        break;
                // Does the same as case 501: it rebuilds the list and then refreshes the user
                // info.
                case Constants.MODEL_RECORDS_SUCCESS:
                        if (message.obj == null) {
                            return;
                        } else {
                            Map modelRecords = (Map) message.obj;
                            itemsLL.removeAllViews();
                            addBYItem(modelRecords);
                            //重新用户获取信息，刷新查询次数
                            UserInfoRequest userRequest = new UserInfoRequest();
                            String telephoneStr = UserInfo.getInstance().getUserNode().getMobilePhone();
                            if (!TextUtils.isEmpty(telephoneStr)) {
                                userRequest.userInfoRequest(telephoneStr, handler);
                            }
                        }
                        break;
            }
        }
    };

    //用户登录之后更新信息
    private BaseInfoUpdate updateInfoLogin = new BaseInfoUpdate() {
        @Override
        public void update(Object data) {
            brandItem = new BrandNode();// 默认全部
            status = null;// 默认查询全部
            getDatas(brandItem, status);
        }
    };

    /**
     * Rows follow the map's key iteration order. For each key it adds a header TextView, then one
     * BYItemView per node. A key whose list is null still gets its header but no items.
     */
    private void addBYItem(Map<String, List<MaintainceNode>> maintainces) {
        if (maintainces == null) {
            return;
        }

        Iterator<String> it = maintainces.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            TextView dateTV = new TextView(FirstActivity.this);
            dateTV.setText(key);
            dateTV.setTextSize(DipPxUtil.dip2px(FirstActivity.this, 5));
            dateTV.setTextColor(getResources().getColor(R.color.deepGray));
            dateTV.setPadding(DipPxUtil.dip2px(FirstActivity.this, 20), DipPxUtil.dip2px(FirstActivity.this, 12), 0, DipPxUtil.dip2px(FirstActivity.this, 12));
            itemsLL.addView(dateTV);

            List<MaintainceNode> nodes = maintainces.get(key);
            if (nodes == null) {
                continue;
            }
            for (MaintainceNode node : nodes) {
                BYItemView itemView = new BYItemView(FirstActivity.this);
                itemView.setData(node);
                itemsLL.addView(itemView);
            }
        }
    }

    /**
     * 选择了车型进行数据查询
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Come into firstactivity");

        // Only results from the brand picker are handled. A different resultCode also leaves the
        // filter untouched.
        if (requestCode != Constants.BRAND_RECORD_ACTIVITY) {
            return;
        }
        if (resultCode == Constants.BRAND_RECALL_ACTIVITY) {
            brandItem = ((BrandNode) data.getSerializableExtra("Brand"));
            if (brandItem == null) {
                return;
            }
            System.out.println("onActivityResult brandnode:" + brandItem.getBrandName());
            brandRecordsTV.setText(brandItem.getBrandName());
            // A brand id of "-1" is the picker's "all" entry. It is swapped for an empty
            // BrandNode, while the label keeps the chosen name; so picking that entry shows its
            // name but queries with no brand filter.
            if ("-1".equals(brandItem.getBrandId())) {
                brandItem = new BrandNode();
            }

            //请求数据
            getDatas(brandItem, status);
        }
    }
}

/*
 * Inflates view_byitem into itself once and caches its TextViews. setData fills them from a
 * MaintainceNode, which it also keeps for the click handler. The status code picks both a label
 * and a colour through two switches, and codes 3 and 4 can show an extra error line. The click
 * listener is attached in the constructor but does nothing until setData has stored a node.
 */
package com.pelvoria.chekuang.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.record.InsuranceInfoActivity;
import com.pelvoria.chekuang.node.MaintainceNode;

/**
 * 查询记录列表中的一行：品牌、查询类型、车架号、时间、金额和订单状态。
 * A tap opens the record's report in InsuranceInfoActivity.
 */
public class BYItemView extends FrameLayout {

    private TextView brandTV;
    private TextView typeTV;
    private TextView vinTV;
    private TextView timeTV;
    private TextView amountTV;
    private TextView statusTV;
    private TextView errorTV;

    /**
     * Each setData call replaces this node, so a tap always acts on the data currently shown in
     * the row.
     */
    private MaintainceNode node;

    public BYItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_byitem, this, true);
        brandTV = findViewById(R.id.byitem_brand_tv);
        typeTV = findViewById(R.id.byitem_type_tv);
        vinTV = findViewById(R.id.byitem_vin_tv);
        timeTV = findViewById(R.id.byitem_time_tv);
        amountTV = findViewById(R.id.byitem_amount_tv);
        statusTV = findViewById(R.id.byitem_status_tv);
        errorTV = findViewById(R.id.byitem_error_tv);
        setOnClickListener(itemClick);
    }

    public void setData(MaintainceNode node) {
        this.node = node;
        brandTV.setText(node.getBrandName());
        typeTV.setText(node.getOrderTypeName());
        vinTV.setText(node.getVin());
        timeTV.setText(node.getRequestTime());
        // An empty or null amount shows nothing rather than a bare 元. For example, "9.9" shows as
        // 9.9元.
        amountTV.setText(TextUtils.isEmpty(node.getAmount()) ? "" : node.getAmount() + "元");

        int status = node.getStatus();
        statusTV.setText(getStatusText(status));
        statusTV.setTextColor(getStatusColor(status));

        // 无记录或失败时显示原因
        if ((status == 3 || status == 4) && !TextUtils.isEmpty(node.getErrorMessage())) {
            errorTV.setText(node.getErrorMessage());
            errorTV.setVisibility(View.VISIBLE);
        } else {
            // The else branch clears the text and hides the line. Without it, a view refilled with
            // a record that has no error would keep the earlier message.
            errorTV.setText("");
            errorTV.setVisibility(View.GONE);
        }
    }

    private String getStatusText(int status) {
        switch (status) {
            case 0:
                return "正在查询";
            case 1:
                return "查询成功";
            case 2:
                return "订单驳回";
            case 3:
                return "查询无记录";
            case 4:
                return "查询失败";
            default:
                return "";
        }
    }

    /**
     * Codes 0, 1 and 3 get their own colours, while 2, 4 and any other value fall to the red
     * default. getStatusText returns "" for unknown codes, so an unknown status shows as an empty
     * red label.
     */
    private int getStatusColor(int status) {
        switch (status) {
            case 0:
                return Color.parseColor("#FF9800");
            case 1:
                return Color.parseColor("#2EB872");
            case 3:
                return Color.parseColor("#888888");
            default:
                return Color.parseColor("#F75C54");
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This ignores taps made before setData has run.
            if (node == null) {
                return;
            }
            Intent intent = new Intent(getContext(), InsuranceInfoActivity.class);
            // The receiving activity must read the values back with these exact key strings.
            intent.putExtra("ResultUrl", node.getResultUrl());
            intent.putExtra("BrandName", node.getBrandName());
            intent.putExtra("Vin", node.getVin());
            intent.putExtra("Status", node.getStatus());
            intent.putExtra("OrderType", node.getOrderType());
            getContext().startActivity(intent);
        }
    };
}

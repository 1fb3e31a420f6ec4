/*
 * Shows consumer records, binding each node's title, amount, time, remark and refund flag into a
 * row. Rows are reused through a RecordItem holder kept in the view's tag. The sign of the amount
 * string decides the price colour, while the string itself is shown as given. updateDatas swaps
 * the backing list, turning null into an empty list, and redraws.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.ConsumerRecordNode;

import java.util.ArrayList;
import java.util.List;

public class ConsumerRecordsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null, since both the constructor and updateDatas replace a null list with an empty
     * one.
     */
    private List<ConsumerRecordNode> nodes;

    private LayoutInflater layoutInflater;

    public ConsumerRecordsAdapter(Context context, List<ConsumerRecordNode> list) {
        this.context  = context;
        if (list == null) {
            this.nodes = new ArrayList<ConsumerRecordNode>();
        } else {
            this.nodes = list;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateDatas(List<ConsumerRecordNode> tmpList) {
        if (tmpList == null) {
            this.nodes = new ArrayList<ConsumerRecordNode>();
        } else {
            this.nodes = tmpList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordItem item = null;
        if (convertView == null) {
            item = new RecordItem();
            convertView = layoutInflater.inflate(R.layout.item_consumerrecords, null);
            item.titleTV  = convertView.findViewById(R.id.record_title);
            item.timeTV = convertView.findViewById(R.id.record_time);
            item.priceTV = convertView.findViewById(R.id.record_price);
            item.remarkTV = convertView.findViewById(R.id.consumer_remark_tv);
            item.refuntTV = convertView.findViewById(R.id.record_refund);
            convertView.setTag(item);
        } else {
            item = (RecordItem) convertView.getTag();
        }

        // The amount string is parsed only to choose the colour: "0" and "12.5" turn green, "-3"
        // turns red. A non-numeric string throws NumberFormatException while the row binds, and a
        // null one throws NullPointerException.
        if (Double.parseDouble(nodes.get(position).getAmount()) >= 0) {
            item.priceTV.setTextColor(context.getResources().getColor(R.color.app_by_green));
        } else {
            item.priceTV.setTextColor(context.getResources().getColor(R.color.app_by_red));
        }

        // An optional subtitle is appended in brackets, so title "Wash" with subtitle "Basic"
        // shows "Wash(Basic)"; an empty subtitle, or the literal text "null", adds nothing.
        String tempStr = "";
        String subTitle = nodes.get(position).getSubTitle();
        if (!TextUtils.isEmpty(subTitle) && !"null".equals(subTitle)) {
            tempStr = "(" + subTitle + ")";
        }
        String title = nodes.get(position).getTitle() + tempStr;
        item.titleTV.setText(title);
        // Shows the original string rather than the parsed double, so "12.50" keeps its trailing
        // zero.
        item.priceTV.setText(String.valueOf(nodes.get(position).getAmount()));
        // The remark and refund views are each set visible or gone on every bind, because a
        // recycled row may still hold the state of the last record it showed.
        if (!TextUtils.isEmpty(nodes.get(position).getRemark())) {
            item.remarkTV.setText(nodes.get(position).getRemark());
            item.remarkTV.setVisibility(View.VISIBLE);
        } else {
            item.remarkTV.setVisibility(View.GONE);
        }
        item.timeTV.setText(nodes.get(position).getPurchaseTime());
        if (nodes.get(position).isRetunded()) {
            item.refuntTV.setVisibility(View.VISIBLE);
        } else {
            item.refuntTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the five text views found once when the row is inflated.
     */
    private final class RecordItem {
        public TextView titleTV;
        public TextView timeTV;
        public TextView priceTV;
        public TextView remarkTV;
        public TextView refuntTV;
    }
}

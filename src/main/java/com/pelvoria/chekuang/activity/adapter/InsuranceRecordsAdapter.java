/*
 * Lists insurance records; each row shows the request time, brand name, VIN, plate number, a
 * status block and a record count. Status 0 shows the "no" block with the count in app_green, and
 * status 1 shows the "yes" block with the count in app_red. updateDatas swaps the backing list,
 * turning null into an empty list, and redraws. Rows reuse their views through a RecordItem holder
 * stored in each tag.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.InsuranceNode;

import java.util.ArrayList;
import java.util.List;

public class InsuranceRecordsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null, since both the constructor and updateDatas substitute an empty list for null.
     */
    private List<InsuranceNode> nodes;

    private LayoutInflater layoutInflater;

    public InsuranceRecordsAdapter(Context context, List<InsuranceNode> list) {
        this.context  = context;
        if (list == null) {
            this.nodes = new ArrayList<InsuranceNode>();
        } else {
            this.nodes = list;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateDatas(List<InsuranceNode> tmpList) {
        if (tmpList == null) {
            this.nodes = new ArrayList<InsuranceNode>();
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
            convertView = layoutInflater.inflate(R.layout.item_insurancerecords, null);
            item.titleTV  = convertView.findViewById(R.id.is_record_title);
            item.timeTV = convertView.findViewById(R.id.is_record_time);
            item.vinTV = convertView.findViewById(R.id.is_record_vin);
            item.plateNumTV = convertView.findViewById(R.id.is_record_plate);
            item.statusYesLL = convertView.findViewById(R.id.is_record_status_yes);
            item.statusNoLL = convertView.findViewById(R.id.is_record_status_no);
            item.recordSizeTV = convertView.findViewById(R.id.is_record_size);
            convertView.setTag(item);
        } else {
            item = (RecordItem) convertView.getTag();
        }

        item.timeTV.setText(nodes.get(position).getRequestTime());
        item.titleTV.setText(nodes.get(position).getBrandName());
        item.vinTV.setText(nodes.get(position).getVin());
        item.plateNumTV.setText(nodes.get(position).getPlateNumber());
        // Each branch sets both status blocks, because a recycled row may still show the block of
        // the other status.
        if(nodes.get(position).getStatus() == 0) {
            item.statusYesLL.setVisibility(View.GONE);
            item.statusNoLL.setVisibility(View.VISIBLE);
            item.recordSizeTV.setTextColor(context.getResources().getColor(R.color.app_green));
        } else if (nodes.get(position).getStatus() == 1) {
            item.statusNoLL.setVisibility(View.GONE);
            item.statusYesLL.setVisibility(View.VISIBLE);
            item.recordSizeTV.setTextColor(context.getResources().getColor(R.color.app_red));
        }
        // The count is joined with a fixed suffix, so a count of 3 shows "3条记录".
        item.recordSizeTV.setText(nodes.get(position).getInsuranceCount() + "条记录");
        return convertView;
    }

    /**
     * Holds the views found once at inflation; the two LinearLayouts are the alternative status
     * blocks and only one is visible at a time.
     */
    private final class RecordItem {
        public TextView titleTV;
        public TextView timeTV;
        public TextView vinTV;
        public TextView plateNumTV;
        public TextView recordSizeTV;
        public LinearLayout statusYesLL;
        public LinearLayout statusNoLL;
    }
}

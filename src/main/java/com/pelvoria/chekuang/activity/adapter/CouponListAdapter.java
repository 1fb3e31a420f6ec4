/*
 * Lists coupons, one row per CouponNode, showing its title, remarks and purchase amount.
 * updateList replaces the backing list, turning null into an empty list, and redraws. Row views
 * are recycled through a CouponItem holder kept in each view's tag.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.CouponNode;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null, so getCount and getItem need no checks.
     */
    private List<CouponNode> nodes;

    private LayoutInflater layoutInflater;

    public CouponListAdapter(Context context, List<CouponNode> nodes) {
        this.context  = context;
        if (nodes == null) {
            this.nodes = new ArrayList<CouponNode>();
        } else {
            this.nodes = nodes;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateList(List<CouponNode> tmpList) {
        System.out.println("come into update coupon list");
        if (tmpList == null) {
            this.nodes = new ArrayList<CouponNode>();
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
        CouponItem item = null;
        // A row is inflated only when there is no recycled view; otherwise the holder in the tag
        // supplies the three text views without another lookup.
        if (convertView == null) {
            item = new CouponItem();
            convertView = layoutInflater.inflate(R.layout.item_coupon, null);
            item.titleTV  = convertView.findViewById(R.id.coupon_title_tv);
            item.infoTV = convertView.findViewById(R.id.coupon_info_tv);
            item.priceTV = convertView.findViewById(R.id.coupon_price_tv);
            convertView.setTag(item);
        } else {
            item = (CouponItem) convertView.getTag();
        }

        item.titleTV.setText(nodes.get(position).getCouponTitle());
        item.infoTV.setText(nodes.get(position).getRemarks());
        item.priceTV.setText(nodes.get(position).getPurchaseAmount());
        return convertView;
    }

    /**
     * Caches the row's text views so each bind only sets text.
     */
    private final class CouponItem {
        public TextView titleTV;
        public TextView infoTV;
        public TextView priceTV;
    }
}

/*
 * Lists brands by name, one row per BrandNode. updateData replaces the backing list, using an
 * empty list for null, and then calls notifyDataSetChanged so the list redraws. Rows recycle their
 * views through a BrandItem holder stored in each view's tag.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.BrandNode;

import java.util.ArrayList;
import java.util.List;

public class SubBrandsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null, so getCount and getItem can use it directly.
     */
    private List<BrandNode> nodes;

    private LayoutInflater layoutInflater;

    public SubBrandsAdapter(Context context, List<BrandNode> nodes) {
        this.context  = context;
        if (nodes == null) {
            this.nodes = new ArrayList<BrandNode>();
        } else {
            this.nodes = nodes;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<BrandNode> tmpList) {
        if (tmpList == null) {
            this.nodes = new ArrayList<BrandNode>();
        } else {
            // Stores the given list itself rather than a copy.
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
        BrandItem item = null;
        // Inflates only when nothing is offered for reuse; the holder saves a findViewById on
        // every later bind of the same view.
        if (convertView == null) {
            item = new BrandItem();
            convertView = layoutInflater.inflate(R.layout.item_subbrand, null);
            item.titleTV  = convertView.findViewById(R.id.subbrand_tv);
            convertView.setTag(item);
        } else {
            item = (BrandItem) convertView.getTag();
        }
        item.titleTV.setText(nodes.get(position).getBrandName());
        return convertView;
    }

    private final class BrandItem {
        public TextView titleTV;
    }
}

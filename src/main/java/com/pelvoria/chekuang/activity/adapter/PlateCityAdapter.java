/*
 * Lists provinces by short name, one row per ProvinceNode. updateData replaces the backing list,
 * using an empty list for null, and then calls notifyDataSetChanged to redraw. Rows recycle their
 * views through a CityItem holder stored in each view's tag.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.ProvinceNode;

import java.util.ArrayList;
import java.util.List;

public class PlateCityAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null, so getCount and getItem can use it directly.
     */
    private List<ProvinceNode> nodes;

    private LayoutInflater layoutInflater;

    public PlateCityAdapter(Context context, List<ProvinceNode> nodes) {
        this.context  = context;
        if (nodes == null) {
            this.nodes = new ArrayList<ProvinceNode>();
        } else {
            this.nodes = nodes;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<ProvinceNode> tmpList) {
        if (tmpList == null) {
            this.nodes = new ArrayList<ProvinceNode>();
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
        CityItem item = null;
        // Inflates only when nothing is offered for reuse; the holder saves a findViewById on
        // every later bind of the same view.
        if (convertView == null) {
            item = new CityItem();
            convertView = layoutInflater.inflate(R.layout.item_platecity, null);
            item.titleTV  = convertView.findViewById(R.id.platec_tv);
            convertView.setTag(item);
        } else {
            item = (CityItem) convertView.getTag();
        }
        item.titleTV.setText(nodes.get(position).getShortName());
        return convertView;
    }

    private final class CityItem {
        public TextView titleTV;
    }
}

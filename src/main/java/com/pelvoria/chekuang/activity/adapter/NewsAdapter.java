/*
 * Lists news items, showing a title and a publish time in each row. The backing list is never
 * null, because both the constructor and updateDatas replace null with an empty list. updateDatas
 * then calls notifyDataSetChanged so the list redraws. Row views are recycled, and their two text
 * views are cached in a NewItem holder in the view's tag.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.NewNode;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Context context;

    private List<NewNode> nodes;

    private LayoutInflater layoutInflater;

    public NewsAdapter(Context context, List<NewNode> nodes) {
        this.context  = context;
        if (nodes == null) {
            this.nodes = new ArrayList<NewNode>();
        } else {
            // Keeps the given list itself rather than a copy, so the adapter reads whatever that
            // list holds.
            this.nodes = nodes;
        }
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateDatas(List<NewNode> tmpList) {
        if (tmpList == null) {
            this.nodes = new ArrayList<NewNode>();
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
        NewItem item = null;
        // A new view is inflated only when there is none to recycle; a recycled view already
        // carries its holder in its tag, so findViewById runs once per view.
        if (convertView == null) {
            item = new NewItem();
            convertView = layoutInflater.inflate(R.layout.item_news, null);
            item.titleTV  = convertView.findViewById(R.id.new_title);
            item.timeTV = convertView.findViewById(R.id.new_time);
            convertView.setTag(item);
        } else {
            item = (NewItem) convertView.getTag();
        }

        item.titleTV.setText(nodes.get(position).getTitle());
        item.timeTV.setText(nodes.get(position).getPublishTime());
        return convertView;
    }

    private final class NewItem {
        public TextView titleTV;
        public TextView timeTV;
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this app calls.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Caches each child view by id after its first lookup, so later setText calls on that id skip
 * findViewById.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder
{
    // 已查找过的子控件，按 id 缓存
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View view)
    {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value)
    {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId)
    {
        View view = views.get(viewId);
        if (view == null)
        {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this app calls.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each list item into one inflated row layout; unlike the real 2.x adapter it has no
 * headers, footers or load-more, so item counts and click positions are plain data indices.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K>
{
    public interface OnItemClickListener
    {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int mLayoutResId;
    private List<T> mData = new ArrayList<T>();
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(int layoutResId)
    {
        mLayoutResId = layoutResId;
    }

    // 绑定一行：由子类把 item 填进 helper 的各个控件
    protected abstract void convert(K helper, T item);

    // 整体替换数据（null 视为空列表）并刷新
    public void setNewData(List<T> data)
    {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    // 越界时返回 null
    public T getItem(int position)
    {
        if (position >= 0 && position < mData.size())
        {
            return mData.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // Always a plain BaseViewHolder cast to K, whereas the real library instantiates the K
        // subclass.
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position)
    {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }
}

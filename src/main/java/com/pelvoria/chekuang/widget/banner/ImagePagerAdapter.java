package com.pelvoria.chekuang.widget.banner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvoria.chekuang.activity.tool.NewInfoActivity;

import java.util.List;

/**
 * 轮播图适配器。imageUrls and infoIds run in step: item i shows imageUrls[i], and a tap
 * opens the news page for infoIds[i]. In infinite-loop mode the count is Integer.MAX_VALUE and
 * every position wraps onto the real items.
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrls;
    private List<String> infoIds;
    private boolean isInfiniteLoop;

    /**
     * @param titles the banner captions; the banner shows images only, so they are not displayed
     */
    public ImagePagerAdapter(Context context, List<String> imageUrls, List<String> infoIds,
                             List<String> titles) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.infoIds = infoIds;
    }

    /**
     * 是否无限循环
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private int getSize() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    /** 循环模式下把位置折回真实下标 */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % getSize() : position;
    }

    @Override
    public int getCount() {
        if (getSize() == 0) {
            return 0;
        }
        return isInfiniteLoop ? Integer.MAX_VALUE : getSize();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final int index = getPosition(position);
        String imageUrl = imageUrls.get(index);
        // The content description carries the image URL (Glide owns the view tag).
        imageView.setContentDescription(imageUrl);
        Glide.with(context).load(imageUrl).into(imageView);

        final String infoId = (infoIds != null && index < infoIds.size()) ? infoIds.get(index) : null;
        if (TextUtils.isEmpty(infoId)) {
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开对应的资讯详情
                    Intent intent = new Intent(context, NewInfoActivity.class);
                    intent.putExtra("NewId", infoId);
                    context.startActivity(intent);
                }
            });
        }
        return imageView;
    }
}

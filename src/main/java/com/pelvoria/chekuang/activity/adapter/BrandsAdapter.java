/*
 * Backs an alphabetical brand list in which each row shows a brand name, and only the first row of
 * each initial also shows a letter header; rows are grouped by the upper-cased first character of
 * each node's first-letter string. getView asks getSectionForPosition for a row's section code,
 * then asks getPositionForSection for the first index with that code, and shows the header only
 * when the two match. The list must therefore already be sorted by first letter, so that each
 * letter heads one contiguous block. A second path builds logo-and-name tiles for usual brands in
 * a separate container, and a clicked tile passes its node to the BaseInfoUpdate callback.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.util.DipPxUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BrandsAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    /**
     * Never null: a null list given to the constructor or to updateListView is replaced by an
     * empty list, so getCount and the section lookups can index it without checks.
     */
    private List<BrandNode> list = null;

    private ImageLoader imageLoader;

    /**
     * Receives the brand node of whichever usual-brand tile is clicked.
     */
    private BaseInfoUpdate infoUpdate;

    /**
     * Container for the usual-brand tiles; both update methods touch it only when it is not null.
     */
    private LinearLayout usualBrandsLL;


    public BrandsAdapter(Context mContext, List<BrandNode> list, BaseInfoUpdate infoUpdate) {
        this.mContext = mContext;
        if (list == null) {
            this.list = new ArrayList<BrandNode>();
        } else {
            this.list = list;
        }
        this.infoUpdate = infoUpdate;
        // The loader is shared by the whole process and is initialised here with default settings
        // from the context; only the tile logos use it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    /**
     * 当ListView数据发生变化时,调用此方法以更新ListView
     */
    public void updateListView(List<BrandNode> list) {
        // Clearing the tiles here means a new main list also drops the usual-brand tiles until
        // updateUsualListView runs again.
        if (usualBrandsLL != null) {
            usualBrandsLL.removeAllViews();
        }
        if (list == null) {
            this.list = new ArrayList<BrandNode>();
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the usual-brand tiles in their container, once it is set. The main brand list stays
     * as it is.
     */
    public void updateUsualListView(List<BrandNode> list) {
        if (usualBrandsLL != null) {
            usualBrandsLL.removeAllViews();
            if (list != null) {
                for (BrandNode node : list) {
                    usualBrandsLL.addView(createUsualBrandItem(node));
                }
            }
        }
        // The main rows are rebound as well, though their data has not changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BrandNode mContent = list.get(position);
        ViewHolder viewHolder = null;
        // Computed before binding; getSectionForPosition throws for a node whose first-letter
        // string is empty.
        final int section = getSectionForPosition(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brand, null);
            viewHolder.tvLetter = convertView.findViewById(R.id.catalog);
            viewHolder.tvTitle = convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        //当前位置等于该分组第一次出现的位置
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getFirstLetter());

            viewHolder.tvTitle.setText(this.list.get(position).getBrandName());
        } else {
            // The header is hidden explicitly because a recycled view may still carry the header
            // of a row that started a group; with letters A, A, B, rows 0 and 2 show a header and
            // row 1 does not.
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvTitle.setText(this.list.get(position).getBrandName());
        }

        return convertView;
    }

    /**
     * Stored in the row view's tag, so recycled rows skip findViewById.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        LinearLayout itemLL;
    }


    /**
     * Builds one tile: a vertical column, centred horizontally with 8dp side padding, holding a
     * 45dp square logo loaded asynchronously from node.getLogo() and a single-line name limited to
     * 3 ems.
     */
    private View createUsualBrandItem(BrandNode node) {
        LinearLayout itemLL = new LinearLayout(mContext);
        itemLL.setOrientation(LinearLayout.VERTICAL);
        itemLL.setGravity(Gravity.CENTER_HORIZONTAL);
        itemLL.setPadding(DipPxUtil.dip2px(mContext, 8), 0, DipPxUtil.dip2px(mContext, 8), 0);
        itemLL.setClickable(true);
        itemLL.setOnClickListener(new UsualItemClick(node));
        ImageView logoIV = new ImageView(mContext);
        int width = DipPxUtil.dip2px(mContext, 45);
        int height = DipPxUtil.dip2px(mContext, 45);
        logoIV.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageLoader.displayImage(node.getLogo(), logoIV);

        TextView nameTV = new TextView(mContext);
        nameTV.setMaxEms(3);
        nameTV.setSingleLine();
        nameTV.setText(node.getBrandName());
        nameTV.setTextSize(DipPxUtil.dip2px(mContext, 5));
        nameTV.setGravity(Gravity.CENTER_HORIZONTAL);

        itemLL.addView(logoIV);
        itemLL.addView(nameTV);

        return itemLL;
    }

    /**
     * Binds one tile to one node, so a click hands back exactly the node the tile was built from.
     */
    private class UsualItemClick implements View.OnClickListener {

        private BrandNode item;

        public UsualItemClick(BrandNode item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            System.out.println("come usual item click name:" + item.getBrandName());
            infoUpdate.update(item);
        }
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first character in upper case, so "B" and "b" give 66,
        // as getPositionForSection compares. An empty letter string throws.
        return list.get(position).getFirstLetter().toUpperCase().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // This linear scan from the top returns the first match, so with letters b, B, C and
        // section 66 it returns 0. If no row has the section, it returns -1, which no row position
        // equals. getView calls it once per bound row, so each bind scans up to the matching
        // index.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        // Trims the string and takes its first character, so " zoo" gives "Z" and "3M" gives "#";
        // an empty or all-space string throws from substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object[] getSections() {
        return null;
    }
}

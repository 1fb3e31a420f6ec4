/*
 * Lets the user pick a car brand and hands it back to the calling activity as a result. On start
 * it sends two requests that share one handler. The usual-brands result becomes a horizontal row
 * of logo-and-name items in the list header. The full-brands result is sorted by pinyin and shown
 * with a letter side bar for jumping. Tapping a brand with sub-brands fetches them into an overlay
 * list. Otherwise selectBrandDo checks status and the query time window before setBrandSelect sets
 * the result and finishes. The back button and back key first hide the overlay if it is showing.
 */
package com.pelvoria.chekuang.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.BrandsAdapter;
import com.pelvoria.chekuang.activity.adapter.SubBrandsAdapter;
import com.pelvoria.chekuang.activity.progress.LoadingProgress;
import com.pelvoria.chekuang.activity.util.TimeUtil;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.request.search.BrandsRequest;
import com.pelvoria.chekuang.util.CharacterParser;
import com.pelvoria.chekuang.util.DipPxUtil;
import com.pelvoria.chekuang.util.PinyinComparator;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandsActivity extends Activity {
    private ImageLoader imageLoader;
    // 分类列表
    private ListView sortListView;
    private BrandsAdapter adapter;
    // 右侧首字母分类
    private SideBar sideBar;
    private TextView dialog;
    // 汉字转拼音工具类
    private CharacterParser characterParser;
    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;

    /**
     * Shared with the adapter. It grows as list results arrive and is sorted in place before each
     * refresh.
     */
    private List<BrandNode> brandList = new ArrayList<BrandNode>();// 品牌数据
    private BrandsRequest brandsRequest;
    private boolean updateFlage = false;
    
    private LinearLayout headerLL;
    // 常用品牌
    private LinearLayout brandsLL;

    private LoadingProgress loadingProgress;
    
    private ListView subBrandsLV;
    private FrameLayout secondDatasLL;

    /**
     * Read from the "type" intent extra. The added entry has brand id "-1", and tapping it selects
     * it without the status or time checks.
     */
    private int type = 0;// 为 1 时在列表顶部加入“全部品牌”
    private SubBrandsAdapter subAdapter;
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_search_brands);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        // The intent is read before getDatas starts the requests, so type is set when the list
        // result handler checks it.
        getIntentData();
        initViews();
        getDatas();
    }
    
    
    private void getIntentData(){
    	type = getIntent().getIntExtra("type", 0);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (loadingProgress != null) {
            loadingProgress.closeView();
        }
    }

    private void initViews() {
        // 初始化图片加载对象
        imageLoader = ImageLoader.getInstance();
        // Initialized here, before createUsualBrandItem uses it to load logos.
        imageLoader.init(ImageLoaderConfiguration.createDefault(BrandsActivity.this));
        // 返回按钮事件监听
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(backBtnClick);
        
        secondDatasLL = findViewById(R.id.second_brands_ll);
        
        loadingProgress = new LoadingProgress(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.usualbrands, null);
        // Only the usual_brand_ll view from the inflated layout becomes the list header.
        // Usual-brand items are later placed into it through brandsLL.
        headerLL = headView.findViewById(R.id.usual_brand_ll);

        brandsLL = new LinearLayout(BrandsActivity.this);
        brandsLL.setOrientation(LinearLayout.HORIZONTAL);

        characterParser = CharacterParser.getInstance();

        sortListView = findViewById(R.id.brands_lv);
        sortListView.setOnItemClickListener(brandItemClick);
        // Adding this header shifts every list position by one. brandItemClick subtracts it and
        // the side bar adds it back.
        sortListView.addHeaderView(headerLL);

        sideBar = findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(characterItemTouch);

        dialog = findViewById(R.id.character_dialog);
        sideBar.setTextView(dialog);

        // 实例化一个根据拼音来排列ListView里面的数据类
        pinyinComparator = new PinyinComparator();
        // The adapter receives brandList itself plus usualInfoUpdate, so selections made inside
        // adapter rows also reach selectBrandDo.
        adapter = new BrandsAdapter(this, brandList, usualInfoUpdate);
        sortListView.setAdapter(adapter);
        
        subBrandsLV = findViewById(R.id.sub_brands_lv);
        subBrandsLV.setOnItemClickListener(secondBrandItemClick);
        // Starts with no data; it is filled when a sub-brand result arrives.
        subAdapter = new SubBrandsAdapter(this, null);
        subBrandsLV.setAdapter(subAdapter);
    }

    private void getDatas() {
        if (brandsRequest == null) {
            brandsRequest = new BrandsRequest();
        }
        if (loadingProgress != null) {
            loadingProgress.show();
        }
        // Both requests report to the same handler and may arrive in either order.
        brandsRequest.getUsualBrands(handler);
        brandsRequest.getBrands(handler);
    }

    private BaseInfoUpdate usualInfoUpdate = new BaseInfoUpdate() {
        public void update(Object info) {
            BrandNode brandNode = (BrandNode) info;
            if (brandNode == null) {
                return;
            }
            selectBrandDo(brandNode);
        }
    };

    /**
     * 品牌项点击事件
     */
    private AdapterView.OnItemClickListener brandItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //因为添加了头部，所有要减1
            int realPosition = position - 1;
            System.out.println("come into position:" + realPosition);
            BrandNode item = (BrandNode) adapter.getItem(realPosition);
            if (item == null) {
                return;
            }
            
            String itemBrandId = item.getBrandId();
            // The "-1" entry is the one built by addAllNode. It is selected directly, skipping the
            // status and time-window checks.
            if("-1".equals(itemBrandId)){
            	setBrandSelect(item);
            	return;
            }
            
            // A brand with sub-brands is not selected here. Instead its sub-list is requested, and
            // the success message fills subAdapter and shows the overlay.
            if(item.isHasSubBrands()){
            	BrandsRequest request = new BrandsRequest();
    			request.getSubdBrands(item.getBrandId(), handler);
    			return;
            }
            
            selectBrandDo(item);
        }
    };
    
    private AdapterView.OnItemClickListener secondBrandItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("come into position:" + position);
            // The sub-brand list has no header, so the tapped position is used unchanged.
            BrandNode item = (BrandNode) subAdapter.getItem(position);
            if (item == null) {
                return;
            }
            
            selectBrandDo(item);
        }
    };

    private SideBar.OnTouchingLetterChangedListener characterItemTouch = new SideBar.OnTouchingLetterChangedListener() {
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.toUpperCase().charAt(0));
            if (position != -1) {
                // Converts the adapter position to a list position. For example, a section
                // starting at adapter index 5 with one header scrolls to row 6.
                sortListView.setSelection(position + sortListView.getHeaderViewsCount());
            }

        }
    };

    private View.OnClickListener backBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Same rule as onKeyDown: an open sub-brand overlay is closed first instead of leaving
        	// the page.
        	if(secondDatasLL.getVisibility() == View.VISIBLE){
        		secondDatasLL.setVisibility(View.GONE);
        		return;
        	}
        	
            finish();
        }
    };

    private Handler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the progress view closes on whichever reply arrives
            // first.
            if (loadingProgress != null) {
                loadingProgress.closeView();
            }
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.BRAND_LIST_GET_SUCCESS:
                System.out.println("come into brand list success");

                if (msg.obj != null) {
                    List<BrandNode> tempList = (List<BrandNode>) msg.obj;
                    if(type == 1){
                    	// Inserted at index 0 before the new items are appended; the sort that
                    	// follows decides where it finally appears.
                    	addAllNode();
                    }
                    brandList.addAll(tempList);

                    // 根据a-z进行排序源数据
                    Collections.sort(brandList, pinyinComparator);
                    adapter.updateListView(brandList);
                }
                break;
            case Constants.BRAND_USUAL_GET_SUCCESS:
                if (msg.obj != null) {
                    List<BrandNode> usualList = (List<BrandNode>) msg.obj;
                    // Cleared before refilling so repeated results do not duplicate items.
                    brandsLL.removeAllViews();
                    for (BrandNode node : usualList) {
                        View usualItem = createUsualBrandItem(node);
                        brandsLL.addView(usualItem);
                    }

                    headerLL.addView(brandsLL);
                    headerLL.refreshDrawableState();
                }
                break;
                
            case Constants.BRAND_SUB_LIST_GET_SUCCESS:
            	if(msg.obj != null){
            		List<BrandNode> subDatas = (List<BrandNode>) msg.obj;
            		System.out.println("The sub nodes size:" + subDatas.size());
            		subAdapter.updateData(subDatas);
            		// The overlay becomes visible only once sub-brand data has arrived.
            		secondDatasLL.setVisibility(View.VISIBLE);
            	}
            	
            	break;
            	
            default:
                break;
            }
        }
    };

    /**
     * Holds the brand for one header item and forwards the tap to usualInfoUpdate, so header taps
     * take the same selectBrandDo path as list taps.
     */
    private class UsualItemClick implements View.OnClickListener {
        private BrandNode item;

        public UsualItemClick(BrandNode node) {
            item = node;
        }

        public void onClick(View v) {
            System.out.println("come usual item click name:" + item.getBrandName());
            usualInfoUpdate.update(item);
        }
    }
    
    /**
     * A brand is selectable only with status 1 and when the current time falls within its search
     * window. The time string is built as hour:minute without zero padding, so 9:05 becomes "9:5".
     * It is compared with the brand's start and end strings by TimeUtil.isBtween.
     */
    private void selectBrandDo(BrandNode brandNode){
        if (brandNode == null) {
            return;
        }
        if (brandNode.getStatus() != 1) {
            Toast.makeText(BrandsActivity.this, "您选择的品牌暂时不能查询", 1000).show();
            return;
        }

        String startTime = brandNode.getSearchStartTime();
        String endTime = brandNode.getSearchEndTime();

        Time sysTime = new Time();
        sysTime.setToNow();
        String strTime = sysTime.hour + ":" + sysTime.minute;
        System.out.println("1The start time:" + startTime + "  end time:" + endTime);
        if (TimeUtil.isBtween(startTime, endTime, strTime)) {
            setBrandSelect(brandNode);
        } else {
            Toast.makeText(BrandsActivity.this, "您选择的品牌不在可查询时间段", 1000).show();
            return;
        }

    }
    
    /**
     * Packs the brand as the Serializable extra "Brand" and sets it as the result under
     * BRAND_RECALL_ACTIVITY. The intent is returned to the caller as result data, not started.
     */
    private void setBrandSelect(BrandNode brandNode){
        Toast.makeText(getApplication(), "您已成功选择" + brandNode.getBrandName() + "品牌", Toast.LENGTH_SHORT)
                .show();
        Intent intent = new Intent(BrandsActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Brand", brandNode);
        intent.putExtras(bundle);
        setResult(Constants.BRAND_RECALL_ACTIVITY, intent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled specially; repeats while it is held go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if(secondDatasLL.getVisibility() == View.VISIBLE){
        		secondDatasLL.setVisibility(View.GONE);
        		return true;
        	}
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the synthetic "all brands" entry with id "-1" and first letter "#", and puts it at
     * the front of brandList.
     */
    private void addAllNode(){
		BrandNode allBrandNode = new BrandNode();
		allBrandNode.setBrandId("-1");
		allBrandNode.setFirstLetter("#");
		allBrandNode.setBrandName("全部品牌");
		brandList.add(0, allBrandNode);
	}
    
	/**
	 * Builds one clickable header item: a vertical layout with 8dp side padding, a 45dp square
	 * logo, and the brand name on one line limited to three ems. The logo address is the node's
	 * logo path appended to a fixed host, loaded through the shared image loader.
	 */
	private View createUsualBrandItem(BrandNode node) {
        LinearLayout itemLL = new LinearLayout(BrandsActivity.this);
        itemLL.setOrientation(LinearLayout.VERTICAL);
        itemLL.setGravity(Gravity.CENTER_HORIZONTAL);
        itemLL.setPadding(DipPxUtil.dip2px(this, 8), 0, DipPxUtil.dip2px(this, 8), 0);
        // 添加点击监听
        itemLL.setClickable(true);
        itemLL.setOnClickListener(new UsualItemClick(node));

        ImageView logoImage = new ImageView(BrandsActivity.this);
        int width = DipPxUtil.dip2px(BrandsActivity.this, 45);
        int height = DipPxUtil.dip2px(BrandsActivity.this, 45);
        logoImage.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        String logoUrl = "http://www.logo-host.example" + node.getLogo();
        imageLoader.displayImage(logoUrl, logoImage);

        TextView brandName = new TextView(BrandsActivity.this);
        brandName.setMaxEms(3);
        brandName.setSingleLine();
        brandName.setText(node.getBrandName());
        brandName.setTextSize(DipPxUtil.dip2px(BrandsActivity.this, 4));
        brandName.setGravity(Gravity.CENTER_HORIZONTAL);

        itemLL.addView(logoImage);
        itemLL.addView(brandName);

        return itemLL;
    }
}

/*
 * Hosts two embedded activities as the two pages of a ViewPager, with a pair of tab buttons that
 * switch pages and are highlighted to match the current page. onCreateView creates a
 * LocalActivityManager, starts FirstActivity and SecondActivity in it to get their views, then
 * hands the hosting activity to FirstActivity. onDestroyView destroys them and drops the manager.
 * While the view exists, updateView refreshes the status bar and reloads both embedded activities,
 * and activity results are passed on to FirstActivity.
 */
package com.pelvoria.chekuang.fragment.record;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.record.FirstActivity;
import com.pelvoria.chekuang.activity.record.SecondActivity;
import com.pelvoria.chekuang.pageview.PagesAdapter;
import com.pelvoria.chekuang.util.StatusBarUtil;

import java.util.ArrayList;

//记录结果
public class RecordFragment extends Fragment {
	//组件
	private LocalActivityManager mactivityManager = null;
	private ViewPager viewPager;
	private Activity activity;
	private View messageLayout;
	
	private ArrayList<View> mlistview = new ArrayList<View>();
	/**
	 * The tags key the embedded activities; loadActivity, reloadDatas and onActivityResult look
	 * them up by the same tags.
	 */
	private String[] mlistTag = {"First", "Second"};
	
	//选中效果的Button
    private Button item1,item2;
		
	/**
	 * Must run after the manager exists and dispatchCreate has been called, since getView starts
	 * the activities through it.
	 */
	private void initViews(){
		viewPager = messageLayout.findViewById(R.id.records_vp);
		item1 = messageLayout.findViewById(R.id.item1);
		item2 = messageLayout.findViewById(R.id.item2);
		item1.setOnClickListener(itemBtnClick);
		item2.setOnClickListener(itemBtnClick);
		// FirstActivity and SecondActivity run inside the local manager, and their decor views are
		// the two pager pages of this view.
		mlistview.clear();
		mlistview.add(getView(mlistTag[0], new Intent(activity, FirstActivity.class)));
		mlistview.add(getView(mlistTag[1], new Intent(activity, SecondActivity.class)));
		viewPager.setAdapter(new PagesAdapter(mlistview));
		viewPager.addOnPageChangeListener(new PageItemChangeListener());
		viewPager.setCurrentItem(0);
	}
	
	private View.OnClickListener itemBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
            	case R.id.item1:
            		// The buttons are recoloured first and then the page changes; when the page
            		// actually moves, onPageSelected recolours them again with the same index.
            		itemBtnBg(0);
                    viewPager.setCurrentItem(0);
                    break;
            	case R.id.item2:
            		itemBtnBg(1);
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    /**
     * Needs the view to exist (onCreateView run, onDestroyView not yet), because reloadDatas uses
     * the manager without a null check.
     */
    public void updateView(){
		System.out.println("RecordFragment updateView");
		//显示状态栏
		StatusBarUtil.setStatusBarMode(activity, true, R.color.white);
		reloadDatas();
	}
    
	//启动内嵌Activity并返回其视图
	@SuppressWarnings("deprecation")
	private View getView(String id, Intent intent) {
        // The decor view of the started activity's window becomes the page, so that activity's
        // whole UI is shown inside the pager.
        return mactivityManager.startActivity(id, intent).getDecorView(); 
        
    } 
	
	/**
	 * Index 0 highlights the left button (red text on its selected background) and dims the right
	 * one, and 1 does the reverse; any other index leaves both unchanged.
	 */
	private void itemBtnBg(int i){
		if(i == 0){
    		item1.setBackgroundResource(R.drawable.record_lt_fc);
    		item1.setTextColor(getResources().getColor(R.color.app_red));
    		item2.setBackgroundResource(R.drawable.record_rt_bg);
    		item2.setTextColor(getResources().getColor(R.color.white));
    	}else if(i == 1){
    		item1.setBackgroundResource(R.drawable.record_lt_bg);
    		item1.setTextColor(getResources().getColor(R.color.white));
    		item2.setBackgroundResource(R.drawable.record_rt_fc);
    		item2.setTextColor(getResources().getColor(R.color.app_red));
    	}
	}
	
	private void loadActivity(){
		// The cast and the call rely on the activity already started under this tag in initViews;
		// getActivity returns null for a tag that was never started.
		FirstActivity firstActivity = (FirstActivity)mactivityManager.getActivity(mlistTag[0]);
		firstActivity.setMainActivity(activity);
	}
	private void reloadDatas(){
		FirstActivity firstActivity = (FirstActivity)mactivityManager.getActivity(mlistTag[0]);
		firstActivity.reloadDatas();
		((SecondActivity)mactivityManager.getActivity(mlistTag[1])).reloadDatas();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Come into recordfragment");
		// Results can arrive before onCreateView has built the manager or after onDestroyView has
		// released it; otherwise they are handed to the embedded activity, which does not receive
		// them itself.
		if(mactivityManager != null){
			FirstActivity firstActivity = (FirstActivity)mactivityManager.getActivity(mlistTag[0]);
			firstActivity.onActivityResult(requestCode, resultCode, data);
		}
	}

	public class PageItemChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the button highlight in step when the user swipes instead of tapping.
			itemBtnBg(position);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.fragment_record, container, false);
		activity = getActivity();
		//显示状态栏
		StatusBarUtil.setStatusBarMode(activity, true, R.color.white);
		//初始化变量
		mactivityManager = new LocalActivityManager(activity, true);
		// dispatchCreate runs before initViews starts the embedded activities, and loadActivity
		// runs after it, once FirstActivity exists.
		mactivityManager.dispatchCreate(savedInstanceState);
		initViews();
		loadActivity();
		return messageLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//销毁内嵌Activity，下次onCreateView重建
		mactivityManager.dispatchDestroy(true);
		mactivityManager = null;
	}
}

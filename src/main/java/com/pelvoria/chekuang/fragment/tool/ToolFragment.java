/*
 * Shows a tool page with six tappable entries above an auto-scrolling image banner. onCreateView
 * inflates the layout, wires the entries and banner listener in initViews, then calls getDatas,
 * which asks SearchRequest for the image list and passes handler as the target. The SEARCH_IMAGES
 * case of handler appends each image to three parallel lists and calls initBanner, which builds
 * the pager adapter and one indicator dot per image. imageSwitchListener then keeps the selected
 * dot in step with the page shown. Two of the entries report to the BaseInfoUpdate given through
 * setInfoUpdate instead of opening a screen.
 */
package com.pelvoria.chekuang.fragment.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.tool.AuthenticationActivity;
import com.pelvoria.chekuang.activity.tool.BuyInsuranceActivity;
import com.pelvoria.chekuang.activity.tool.NewsActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.ImageNode;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.widget.banner.CircleFlowIndicator;
import com.pelvoria.chekuang.widget.banner.ImagePagerAdapter;
import com.pelvoria.chekuang.widget.banner.MyViewFlow;
import com.pelvoria.chekuang.widget.banner.PointView;
import com.pelvoria.chekuang.widget.banner.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public class ToolFragment extends Fragment{
	
	private Activity activity;
	
	private View messageLayout;
	
	/**
	 * Target of update(0) for the tool_byLL and tool_bxLL taps; it stays null until setInfoUpdate
	 * runs, so the host must set it before those entries can be tapped.
	 */
	private BaseInfoUpdate infoUpdate;
	
	private MyViewFlow mViewFlow;
	
	private PointView pointView;
	
	private CircleFlowIndicator mFlowIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.fragment_tool, container, false);
		// Read here rather than in a field initializer because getActivity is only non-null once
		// the fragment is attached.
		activity=getActivity();
		
		StatusBarUtil.setStatusBarMode(activity,true,R.color.white);
		
		initViews();
		// Runs after initViews so that mViewFlow and pointsLL are already looked up when the reply
		// reaches initBanner.
		getDatas();
		return messageLayout;
	}
	
	
	private void getDatas() {
		new SearchRequest().getImageList("1", null, handler);
	}
	
	public void setInfoUpdate(BaseInfoUpdate infoUpdate){
		this.infoUpdate=infoUpdate;
	}
	
	public void updateView() {
		// Reapplies the white status bar, since other pages of the same activity may have changed
		// it.
		StatusBarUtil.setStatusBarMode(activity,true,R.color.white);
	}
	
	private View.OnClickListener itemLLClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both of these entries send the same value 0 to infoUpdate; the host decides what
			// that means.
			case R.id.tool_byLL:
				infoUpdate.update(0);
				break;
			case R.id.tool_bxLL:
				infoUpdate.update(0);
				break;
			case R.id.tool_chargLL:
				// A logged-out user is sent to the login screen with Type 2 instead of the
				// recharge screen.
				if(UserInfo.getInstance().isLogin()){
					Intent intent=new Intent(activity, RechargeActivity.class);
					startActivity(intent);
				}else{					
					Intent intent=new Intent(activity, LoginNewActivity.class);
					intent.putExtra("Type",2);
					startActivity(intent);
				}
				break;
			case R.id.tool_newsLL:
				// This intent variable is declared in the switch block, so the later cases reuse
				// it without redeclaring.
				Intent intent=new Intent(activity, NewsActivity.class);
				startActivity(intent);
				break;
			case R.id.tool_confirmLL:
				intent=new Intent(activity,AuthenticationActivity.class);
				startActivity(intent);
				break;
			case R.id.tool_illegalLL:
				intent=new Intent(activity, BuyInsuranceActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	
	private Handler handler=new BaseHandler(activity){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
				case Constants.SEARCH_IMAGES:
					// A null reply is ignored and the banner is left unbuilt.
					if(msg.obj==null){
						return;
					}
					List<ImageNode> imageList=(List<ImageNode>)msg.obj;
					// The lists are appended to, never cleared, so a second reply adds its images
					// after the first ones.
					for (ImageNode imageNode : imageList) {
						// Image paths arrive relative, so a fixed site host is put in front to
						// make a full URL.
						String imageUrl="http://www.cherryautodealer.com"+imageNode.getImgUrl();
						imageUrlList.add(imageUrl);
						// Index i of imageUrlList, linkUrlArray and titleList always describes the
						// same image, and the adapter relies on that pairing.
						linkUrlArray.add(imageNode.getInfoId());
						titleList.add(imageNode.getContent());
					}
					initBanner(imageUrlList);
					break;
	
			default:
				break;
			}
		}
	};
	
	private void initViews() {
		
		messageLayout.findViewById(R.id.tool_byLL).setOnClickListener(itemLLClick);
		messageLayout.findViewById(R.id.tool_bxLL).setOnClickListener(itemLLClick);
		messageLayout.findViewById(R.id.tool_chargLL).setOnClickListener(itemLLClick);
		messageLayout.findViewById(R.id.tool_newsLL).setOnClickListener(itemLLClick);
		messageLayout.findViewById(R.id.tool_confirmLL).setOnClickListener(itemLLClick);
		messageLayout.findViewById(R.id.tool_illegalLL).setOnClickListener(itemLLClick);
		
		mViewFlow=messageLayout.findViewById(R.id.tool_viewflow);
		pointsLL = messageLayout.findViewById(R.id.points_ll);
		mViewFlow.setOnViewSwitchListener(imageSwitchListener);
		
	}
	
	private LinearLayout pointsLL;
	private ArrayList<String> imageUrlList=new ArrayList<String>();
	private ArrayList<String> linkUrlArray=new ArrayList<String>();
	private ArrayList<String> titleList=new ArrayList<String>();

	private void initBanner(ArrayList<String> imageUrlList) {
		mViewFlow.setAdapter(new ImagePagerAdapter(activity, imageUrlList, linkUrlArray, titleList)
				.setInfiniteLoop(true));
		// The side buffer equals the image count, so every image is kept ready around the current
		// page.
		mViewFlow.setmSideBuffer(imageUrlList.size());
		// 设置图片滚动时间
		mViewFlow.setTimeSpan(4000L);
		// Starting far along the infinite loop leaves room to scroll back; with 3 images the start
		// is 3000, and 3000 % 3 = 0 shows the first image.
		mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
		// 初始化指示点
		pointView = new PointView(activity);
		// One dot per image is added to pointsLL.
		pointView.addViews(pointsLL, imageUrlList.size());
		
	}
	
	private ViewFlow.ViewSwitchListener imageSwitchListener = new ViewFlow.ViewSwitchListener() {

		@Override
		public void onSwitched(View view, int position) {
			if(imageUrlList==null){
				return;
			}
			int size=imageUrlList.size();
			if(size==0){
				return;
			}
			// Maps the looped position back to an image; with 3 images, position 3001 gives index
			// 1.
			int index=position%size;
			System.out.println("come into image switch position:"+position+"  count:"+index);
			// The dots only exist after initBanner, so a switch before the reply does nothing.
			if (pointView != null) {
				pointView.setPointSelect(index);
			}
		}
	};
	
	
}

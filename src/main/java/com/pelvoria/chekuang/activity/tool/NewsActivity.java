/*
 * Paged news list with pull-to-refresh and load-more; tapping a row opens NewInfoActivity with
 * that item's id. Requests go through NewsRequest, which replies to the shared handler. The
 * handler closes the spinner and the refresh indicators, then either replaces the list (page 1) or
 * appends to it. The pageIndex field is shared by the listener and the handler: refresh resets it
 * to 1, load-more pre-increments it, and a failed later page steps it back so the next load
 * retries that page.
 */
package com.pelvoria.chekuang.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.NewsAdapter;
import com.pelvoria.chekuang.activity.progress.LoadingProgress;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.node.NewNode;
import com.pelvoria.chekuang.request.tool.NewsRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表界面，跳转到详细界面
 * */
public class NewsActivity extends Activity{

	/**
	 * Page size sent with every request; a reply shorter than this counts as the last page and
	 * ends the load-more animation.
	 */
	private static final int PageSize = 10;
	/**
	 * One-based page counter. The handler reads this field, not the argument passed to getDatas,
	 * to decide between replacing and appending.
	 */
	private int pageIndex = 1;
	private ListView listView;
	private NewsAdapter newAdapter;
	private LoadingProgress loadingProgress;
	private PullRefreshListener pullRefreshListener;
	/**
	 * Backing list owned by the activity and handed to the adapter; it is cleared only when page 1
	 * arrives.
	 */
	private List<NewNode> newNodes = new ArrayList<NewNode>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_news);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		initViews();
		// The progress view is created in initViews, so it exists by this point; the first handler
		// message closes it again.
		if(loadingProgress != null){
			loadingProgress.show();
		}
		getDatas(pageIndex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress view if the activity is destroyed before a reply arrives.
		if(loadingProgress != null){
			loadingProgress.closeView();
		}
	}
	
	private void initViews(){
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(this));
		
		pullRefreshListener = new PullRefreshListener();
		PullToRefreshLayout refreshLayout  = findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(pullRefreshListener);
				
		listView = findViewById(R.id.content_view);
		newAdapter = new NewsAdapter(this, newNodes);
		listView.setAdapter(newAdapter);
		listView.setOnItemClickListener(newsItemClick);
		
		loadingProgress = new LoadingProgress(this);
	}
	
	/**
	 * 根据当前的页获取响应数据
	 * @param pageIndex
	 * */
	private void getDatas(final int pageIndex){
		NewsRequest newsRequest = new NewsRequest();
		newsRequest.getNews(pageIndex,PageSize,handler);
	}
	
	private Handler handler = new BaseHandler(this){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(loadingProgress != null){
				loadingProgress.closeView();
			}
			super.handleMessage(msg);
			
			if(pullRefreshListener != null){
				pullRefreshListener.closeRefreshLoad();
			}
			
			// Any other message code counts as failure. On page 1 nothing changes, while a failed
			// later page decrements the counter; for example, a failed page 3 leaves pageIndex at
			// 2.
			if(msg.what == Constants.NEW_LIST_SUCCESS){
				if(msg.obj != null){
					List<NewNode> items = (List<NewNode>)msg.obj;
					if(items == null || items.size() == 0){
						pullRefreshListener.closeRefreshLoad();
					}else{
						// With PageSize 10, a page of 7 items stops the load-more indicator, and
						// those 7 items are still appended below.
						if(items.size() < PageSize){
							pullRefreshListener.closeRefreshLoad();
						}
						
						// Page 1 comes from the first load or a refresh, so old rows are dropped
						// before adding; later pages are appended.
						if(pageIndex == 1){
							newNodes.clear();
						}
						
						newNodes.addAll(items);
						newAdapter.updateDatas(newNodes);
					}
				}
			}else if(pageIndex > 1){
				//加载更多失败，页码退回
				pageIndex--;
			}
		}
		
	};

	/**
	 * Keeps the layouts that started a refresh or a load-more so closeRefreshLoad can finish
	 * whichever indicators were triggered; both stay null until the user pulls.
	 */
	private class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener{

		private PullToRefreshLayout refreshLayout;
		private PullToRefreshLayout loadLayout;
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			System.out.println("come into onRefresh");
			refreshLayout = pullToRefreshLayout;
			pageIndex = 1;
			getDatas(pageIndex);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			System.out.println("come into onLoadMore");
			loadLayout = pullToRefreshLayout;
			// The pre-increment stores the new page before the request, so the handler sees 2 when
			// the second page returns.
			getDatas(++pageIndex);
		}
		
		/**
		 * 关闭相关回调接口事件
		 * */
		public void closeRefreshLoad(){
			if(refreshLayout != null){
				refreshLayout.refreshFinish(0);
			}
			
			if(loadLayout != null){
				loadLayout.loadmoreFinish(0);
			}
		}
		
	}
	
	private AdapterView.OnItemClickListener newsItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The item comes through the adapter, and a null item is ignored instead of opening an
			// empty detail page.
			NewNode newNode = (NewNode)parent.getItemAtPosition(position);
			
			if(newNode == null)
				return ;
			
			Intent intent = new Intent(NewsActivity.this,NewInfoActivity.class);
			// NewInfoActivity substitutes this "NewId" extra into its article URL.
			intent.putExtra("NewId", newNode.getId());
			startActivity(intent);
		}
	};
}

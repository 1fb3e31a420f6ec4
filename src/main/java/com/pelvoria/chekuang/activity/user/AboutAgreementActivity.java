/*
 * Shows the user service agreement by loading a fixed remote page into a WebView, with the back
 * button wired to BackBtnClick. The WebViewClient keeps followed links inside the same WebView and
 * hands mailto, geo and tel links to other apps through ACTION_VIEW intents. When a load fails, it
 * swaps in a bundled error page.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 查开车用户服务协议
 *
 * **/
public class AboutAgreementActivity extends Activity {

	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_aboutagreement);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		initViews();
	}

	/**
	 * 初始化视图数据
	 * */
	private void initViews() {
		
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(this));
		
		webview = findViewById(R.id.aboutagreement_webview);
		
		webview.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("come into should!");
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
                if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")){  
                	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            		// If no installed app handles the scheme, startActivity throws
            		// ActivityNotFoundException out of this callback.
            		startActivity(intent);
                }else{ 
                	view.loadUrl(url);  
                }
                return true;
            }
           
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);
                System.out.println("come into finished");
            }  
            @Override
            public void onReceivedError(WebView view, int errorCode,
    				String description, String failingUrl) {
            	System.out.println("come into error!");
            	// The error page is a local asset, so it can be shown even when the remote page
            	// could not be reached.
            	webview.loadUrl("file:///android_asset/error.html");
            }
        });
		
		// The client is set before this call, so the first load already goes through the overrides
		// above.
		webview.loadUrl("http://www.carportal.example/app/agreement.html");
	}
}

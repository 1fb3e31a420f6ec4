/*
 * Shows a maintenance-query result page in a WebView, with its address built from the RequestId
 * extra, and offers a share button. getIntentData must run before initViews, because initViews
 * loads linkUrl at once. Links inside the page stay in the WebView, except mailto:, geo: and tel:,
 * which go to the system. A load error swaps in a bundled error page. The share button sends
 * linkUrl, a fixed title, and a description built from the brand, VIN and status label to
 * WXShareDo.
 */
package com.pelvoria.chekuang.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.wxapi.WXShareDo;

public class MaintainceInfoActivity extends Activity {

    private WebView webview;
    private String linkUrl;
    private String brandName;
    private String vin;
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_maintaince);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        //获取到外部传进来的数据
        getIntentData();

        initViews();
    }

    //获取上个页面的数据
    private void getIntentData() {
        // The template holds one asterisk that stands for the request id.
        linkUrl = "http://www.vehicle-reports.example/app/bydetails-*.html";

        String requestId = getIntent().getStringExtra("RequestId");

        // Every asterisk is replaced, so a RequestId of 42 gives a page ending in -42.html. The
        // extra is required, since a null replacement makes String.replace throw
        // NullPointerException.
        linkUrl = linkUrl.replace("*", requestId);

        System.out.println("The maintaince info url:" + linkUrl);

        brandName = getIntent().getStringExtra("BrandName");
        vin = getIntent().getStringExtra("Vin");
        status = getIntent().getIntExtra("Status", 0);
        System.out.println("The brandname is:" + brandName + " vin:" + vin + " status:" + status);
    }

    //初始化界面
    private void initViews() {
        //返回按钮和分享按钮的点击事件
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        Button shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(shareBtnClick);

        webview = findViewById(R.id.maintain_webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // 启用javascript

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("come into should!");
                // These three schemes go to an ACTION_VIEW intent. Other URLs load in place, and
                // returning true keeps the WebView from handling them itself.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("come into error!");
                // Replaces the failed page with the bundled asset, so the user sees an error page
                // instead of a blank view.
                webview.loadUrl("file:///android_asset/error.html");
            }
        });

        webview.loadUrl(linkUrl);
    }

    private View.OnClickListener shareBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The status label comes from statusText. An unmapped code adds nothing after the VIN.
            String descContent = brandName + "-车架号" + vin + statusText(status);

            WXShareDo wxsd = new WXShareDo(MaintainceInfoActivity.this);
            wxsd.userShareFriend(linkUrl, "车厘车保养查询结果",
                    descContent, "http://www.vehicle-reports.example/images/logo.png");
        }
    };

    //订单状态查询，
    private String statusText(int status) {
        String statusString = "";
        switch (status) {
            //	查询成功
            case 1:
                statusString = "查询成功";
                break;
            //	查询无记录
            case 3:
                statusString = "查询无记录";
                break;
            //	查询失败
            case 4:
                statusString = "查询失败";
                break;
            // 订单驳回
            case 2:
                statusString = "订单驳回";
                break;
            //正在查询
            case 0:
                statusString = "正在查询";
                break;
            default:
                statusString = "";
                break;
        }
        return statusString;
    }
}

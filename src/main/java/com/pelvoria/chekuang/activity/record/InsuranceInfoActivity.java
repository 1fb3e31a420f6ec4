/*
 * Shows a report page from a caller-supplied URL in a WebView and offers a share button for it.
 * onCreate reads the extras before initViews, because initViews loads linkUrl right away. The
 * page's title replaces the header text. Links opened in the page stay inside the WebView, except
 * mailto:, geo: and tel:, which go to the system. The share button builds its title from orderType
 * and its description from the brand, VIN and status label, then passes them with linkUrl to
 * WXShareDo.
 */
package com.pelvoria.chekuang.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.wxapi.WXShareDo;

public class InsuranceInfoActivity extends Activity {

    private WebView webview;
    private TextView titleTV;
    private String linkUrl;
    private String brandName;
    private String vin;
    /**
     * Defaults to 0 when the extra is missing. statusText maps 0 to the "querying" label.
     */
    private int status;
    /**
     * Defaults to 0, which the share title treats like any type other than 3 or 4.
     */
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_insuranceinfo);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        //获取到外部传进来的数据
        getIntentData();

        initViews();
    }

    //获取上个页面的数据
    private void getIntentData() {
        linkUrl = getIntent().getStringExtra("ResultUrl");
        System.out.println("The maintaince info url:" + linkUrl);
        brandName = getIntent().getStringExtra("BrandName");
        vin = getIntent().getStringExtra("Vin");
        status = getIntent().getIntExtra("Status", 0);
        orderType = getIntent().getIntExtra("OrderType", 0);
        System.out.println("The brandname is:" + brandName + " vin:" + vin + " status:" + status);
    }

    //初始化界面
    private void initViews() {
        //返回按钮和分享按钮的点击事件
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        Button shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(shareBtnClick);
        titleTV = findViewById(R.id.title_tv);
        webview = findViewById(R.id.insurance_webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes pages laid out for desktop widths fit
        // the screen width on first load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 支持缩放，但不显示缩放按钮
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("come into should!");
                // These three schemes are opened with an ACTION_VIEW intent. Every other URL is
                // loaded in this WebView, and returning true in both cases stops the WebView from
                // handling the URL on its own.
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
                System.out.println("come into error!" + description);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty or null titles are ignored, so the layout's default header text stays
                // until the page sends a real title.
                if (!TextUtils.isEmpty(title)) {
                    if (titleTV != null) {
                        titleTV.setText(title);
                    }
                }
            }
        });
        webview.loadUrl(linkUrl);
    }

    private View.OnClickListener shareBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, status 2 appends the rejected-order label after the brand, separator
            // and VIN. An unknown code such as 7 appends nothing.
            String descContent = brandName + "-车架号" + vin + statusText(status);

            WXShareDo wxsd = new WXShareDo(InsuranceInfoActivity.this);
            String title = "";
            // Type 4 and type 3 each get their own title; any other value falls back to the
            // generic title.
            if (orderType == 4) {
                title = "车信盟汽车健康报告详版";
            } else if (orderType == 3) {
                title = "车信盟汽车健康报告简版";
            } else {
                title = "车信盟汽车健康报告";
            }
            wxsd.userShareFriend(linkUrl, title,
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

/*
 * Personal certificate form: the user scans the front and back of an ID card with an OCR SDK, and
 * the recognised name and ID number are sent to the server with both card images. The SDK is set
 * up in onCreate and released in onDestroy, and each side is scanned when its image is tapped. The
 * front scan fills realName, idNum and frontBt and the back scan fills backBt. Save reads these
 * fields, so the two scans can happen in either order, but a front scan must succeed first. A
 * success message on handler closes the screen.
 */
package com.pelvoria.chekuang.activity.certificate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.certificate.model.IdCardInfo;
import com.pelvoria.chekuang.activity.util.ImageConvertUtil;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.person.PersonRequest;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

public class CertificatePersonAddActivity extends Activity {

    private TextView nameTV, idNumTV;
    private ImageView frontIV, reverseIV;

    /**
     * Set only by a successful front scan; a later front scan overwrites both.
     */
    private String realName, idNum;

    /**
     * Decoded from the photos the SDK returns: frontBt by the front scan and backBt by the back
     * scan. Both are Base64-encoded again on save.
     */
    private Bitmap frontBt, backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_person_add);
        StatusBarUtil.setStatusBarMode(this,false,R.color.color_2B78E4);
        initViews();
        // The SDK is configured after the views are ready; the taps that start scans depend on it
        // being initialised.
        initOcr();
    }

    private void initViews() {
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        nameTV = findViewById(R.id.nameTV);
        idNumTV = findViewById(R.id.idNumTV);
        frontIV = findViewById(R.id.frontIV);
        reverseIV = findViewById(R.id.reverseIV);
        frontIV.setOnClickListener(itemClick);
        reverseIV.setOnClickListener(itemClick);
        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(itemClick);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frontIV:
                    ocrFrontDo();
                    break;
                case R.id.reverseIV:
                    ocrBackDo();
                    break;
                case R.id.saveBtn://提交OCR识别的姓名、身份证信息，同时上传身份证正反面照片信息。
                    //非空判断
                    if (TextUtils.isEmpty(idNum) || TextUtils.isEmpty(realName) || frontBt == null) {
                        ToastUtils.showLong("请上传正确的身份证正面照");
                        return;
                    }
                    String userId = UserInfo.getInstance().getUserNode().getUserId();
                    String frontBtStr = PictureUtil.encodeBase64(frontBt);
                    String backBtStr = PictureUtil.encodeBase64(backBt);
                    // Both images are sent as Base64 text with the user id, the ID number and the
                    // name; the reply comes back on handler.
                    new PersonRequest().addPersonCertificate(userId, idNum, realName, frontBtStr, backBtStr, handler);
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.ADD_SUCCESS) {
                ToastUtils.showLong("添加成功");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the SDK before the activity's own teardown, pairing with the setup in initOcr.
        OcrSDKKit.getInstance().release();
        super.onDestroy();
    }

    private void initOcr() {
        OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;//识别模式
        // The default type set here is the front side; each scan still passes its own type to
        // startProcessOcr.
        OcrType type = OcrType.IDCardOCR_FRONT;//设置识别类型
        OcrSDKConfig config = OcrSDKConfig.newBuilder("YOUR_OCR_SECRET_ID", "YOUR_OCR_SECRET_KEY",
                null).ocrType(type).setModeType(modeType).build();
        OcrSDKKit.getInstance().initWithConfig(getApplicationContext(), config);
    }

    //正面确认识别流程
    private void ocrFrontDo() {
        OcrSDKKit.getInstance().startProcessOcr(this, OcrType.IDCardOCR_FRONT,
                null, new ISDKKitResultListener() {
                    @Override
                    public void onProcessSucceed(String result, String originBase64, String errorLog) {
                        Gson gs = new Gson();
                        // The SDK's JSON result is mapped onto IdCardInfo with Gson, while the
                        // photo itself arrives separately as Base64 in originBase64.
                        IdCardInfo info = gs.fromJson(result, IdCardInfo.class);
                        Log.e("response", info.getRequestId());
                        // This bitmap is both the preview shown and the image uploaded on save.
                        frontBt = ImageConvertUtil.base64ToBitmap(originBase64);
                        Glide.with(CertificatePersonAddActivity.this).load(frontBt).into(frontIV);
                        // These two values feed both the labels and the save check.
                        idNum = info.getIdNum();
                        realName = info.getName();
                        nameTV.setText(realName);
                        idNumTV.setText(idNum);
                        LogUtils.i("The id card result:" + info.toString());
                    }

                    @Override
                    public void onProcessFailed(String errorCode, String errorMessage, String allLogs) {
                        // A failed scan only shows the SDK's message; earlier results stay in
                        // place, so a failed rescan keeps the previous card data.
                        ToastUtils.showLong(errorMessage);
                        LogUtils.i("The error msg:" + errorMessage);
                    }
                });
    }

    //反面确认识别流程
    private void ocrBackDo() {
        OcrSDKKit.getInstance().startProcessOcr(this, OcrType.IDCardOCR_BACK,
                null, new ISDKKitResultListener() {
                    @Override
                    public void onProcessSucceed(String result, String originBase64, String errorLog) {
                        Gson gs = new Gson();
                        IdCardInfo info = gs.fromJson(result, IdCardInfo.class);
                        Log.e("response", info.getRequestId());
                        // The back scan keeps only the image; its parsed fields are logged but not
                        // stored.
                        backBt = ImageConvertUtil.base64ToBitmap(originBase64);
                        Glide.with(CertificatePersonAddActivity.this).load(backBt).into(reverseIV);
                        LogUtils.i("The id card result:" + info.toString());
                    }

                    @Override
                    public void onProcessFailed(String errorCode, String errorMessage, String allLogs) {
                        // As with the front, a failure leaves any earlier back image in place.
                        ToastUtils.showLong(errorMessage);
                        LogUtils.i("The error msg:" + errorMessage);
                    }
                });
    }

}

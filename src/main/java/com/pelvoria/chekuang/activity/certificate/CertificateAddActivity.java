/*
 * Lets the user add an identity card by scanning it with the Tencent OCR SDK and uploading the
 * result. onCreate binds the views and configures the SDK for front-side detection. Tapping the
 * front or back image starts a scan, and its success callback stores the decoded bitmap; a front
 * scan also stores the name and id number shown in the text views. The save button sends both
 * images as Base64, with those fields, through PersonRequest, and the handler closes the screen on
 * ADD_SUCCESS. The SDK is released in onDestroy, and scans rely on initOcr having run in onCreate.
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

public class CertificateAddActivity extends Activity {

    private ImageView frontIV;
    private ImageView reverseIV;
    private TextView nameTV, idNumTV;
    /**
     * Set only by a successful front scan; saving is refused while either is empty.
     */
    private String realName, idNum;
    /**
     * Decoded from the image Base64 returned by the SDK; frontBt is required for saving, while
     * backBt is not checked.
     */
    private Bitmap frontBt;
    private Bitmap backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_add);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_2B78E4);
        initViews();
        // Must run before any tap calls startProcessOcr on the shared OcrSDKKit instance.
        initOcr();
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new BackBtnClick(this));

        nameTV = findViewById(R.id.nameTV);
        idNumTV = findViewById(R.id.idNumTV);

        frontIV = findViewById(R.id.frontIV);
        reverseIV = findViewById(R.id.reverseIV);
        frontIV.setOnClickListener(itemClick);
        reverseIV.setOnClickListener(itemClick);

        findViewById(R.id.saveBtn).setOnClickListener(itemClick);
    }

    /**
     * One listener serves both images and the save button, choosing the action by view id.
     */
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
                case R.id.saveBtn:
                    // Only the front-side data is checked, so a failed or missing front scan
                    // leaves these null and shows the toast. Example: after a back scan alone,
                    // idNum is still null and saving is refused.
                    if (TextUtils.isEmpty(idNum) || TextUtils.isEmpty(realName) || frontBt == null) {
                        ToastUtils.showLong("请上传正确的身份证正面照");
                        return;
                    }

                    String userId = UserInfo.getInstance().getUserNode().getUserId();
                    // Both bitmaps are encoded to Base64 again here rather than reusing the
                    // strings the SDK returned.
                    String frontBase64 = PictureUtil.encodeBase64(frontBt);
                    String reverseBase64 = PictureUtil.encodeBase64(backBt);

                    PersonRequest request = new PersonRequest();
                    // The request reports back through handler, which ends this screen on success.
                    request.addPersonCertificate(userId, idNum, realName, frontBase64, reverseBase64, handler);

                    break;
            }
        }
    };


    /**
     * Messages other than ADD_SUCCESS are ignored, so a failed upload leaves the screen open for
     * another try.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.ADD_SUCCESS:
                    ToastUtils.showLong("");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Frees the shared SDK instance set up in initOcr.
        OcrSDKKit.getInstance().release();
        super.onDestroy();
    }

    private void initOcr() {
        // The config defaults to the front side with automatic detection plus manual capture; each
        // start call below still passes its own OcrType.
        OcrSDKConfig config = OcrSDKConfig.newBuilder("", "", null)
                .ocrType(OcrType.IDCardOCR_FRONT).setModeType(OcrModeType.OCR_DETECT_AUTO_MANUAL).build();
        OcrSDKKit.getInstance().initWithConfig(getApplicationContext(), config);
    }

    /**
     * ocr身份证正面
     */
    private void ocrFrontDo() {
        OcrSDKKit.getInstance().startProcessOcr(this, OcrType.IDCardOCR_FRONT, null, new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String result, String originBase64, String errorLog) {
                // The result JSON is mapped onto IdCardInfo; originBase64 is the captured image,
                // decoded to the bitmap kept for upload and shown with Glide.
                IdCardInfo info = new Gson().fromJson(result, IdCardInfo.class);
                Log.e("response", info.getRequestId());
                frontBt = ImageConvertUtil.base64ToBitmap(originBase64);
                Glide.with(CertificateAddActivity.this).load(frontBt).into(frontIV);

                // A later front scan overwrites earlier values, so the last successful scan wins.
                idNum = info.getIdNum();
                realName = info.getName();
                nameTV.setText(realName);
                idNumTV.setText(idNum);
                LogUtils.i("The id card result:" + info.toString());
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String extras) {
                ToastUtils.showLong(errorMsg);
                LogUtils.i("The error msg:" + errorMsg);
            }

        });
    }

    /**
     * ocr身份证反面
     */
    private void ocrBackDo() {
        // Same flow as ocrFrontDo, but only the image is kept; the fields read from the back are
        // logged, not stored.
        OcrSDKKit.getInstance().startProcessOcr(this, OcrType.IDCardOCR_BACK, null, new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String result, String originBase64, String errorLog) {
                IdCardInfo info = new Gson().fromJson(result, IdCardInfo.class);
                Log.e("response", info.getRequestId());
                backBt = ImageConvertUtil.base64ToBitmap(originBase64);
                Glide.with(CertificateAddActivity.this).load(backBt).into(reverseIV);

                LogUtils.i("The id card result:" + info.toString());
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String extras) {
                ToastUtils.showLong(errorMsg);
                LogUtils.i("The error msg:" + errorMsg);
            }

        });
    }
}

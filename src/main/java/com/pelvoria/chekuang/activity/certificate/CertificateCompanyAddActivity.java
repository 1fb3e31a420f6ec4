/*
 * Company certificate form shown as a page inside CertificateAddNewActivity; it collects a company
 * name, a business licence number and a licence photo, then sends them to the server. The photo
 * comes from a dialog that offers camera, gallery or removal. Camera and gallery intents are
 * started through the host set by setMainActivity, whose onActivityResult passes results back to
 * this class's public onActivityResult. photoPath holds the chosen image and is shared by result
 * handling, the preview, the remove option and the save check. On save the image is Base64-encoded
 * and posted, and a success message on the handler closes the screen.
 */
package com.pelvoria.chekuang.activity.certificate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.PhotoSelectDialog;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.person.CompanyRequest;
import com.pelvoria.chekuang.util.FileUtils;
import com.pelvoria.chekuang.util.PictureUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;

public class CertificateCompanyAddActivity extends Activity {

    private ImageView showIV, selectPicIV;
    private EditText nameEt, codeEt;

    /**
     * Null until a picture is taken or picked, and set back to null by the remove option; save
     * refuses to send while it is empty.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_company_add);
        initViews();
    }

    /**
     * The host activity; it must be set before a camera or gallery choice is made, because both
     * intents are started on it.
     */
    private Activity activity;

    public void setMainActivity(Activity activity) {
        this.activity = activity;
    }

    private void initViews() {
        nameEt = findViewById(R.id.nameEt);
        codeEt = findViewById(R.id.codeEt);
        showIV = findViewById(R.id.showIV);
        selectPicIV = findViewById(R.id.selectPicIV);
        showIV.setOnClickListener(itemClick);
        selectPicIV.setOnClickListener(itemClick);
        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(itemClick);
    }

    /**
     * 处理拍照或选择图片返回的结果
     *
     * @param requestCode 请求码
     * @param resultCode  成功或撤销状态码
     * @param data        系统返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.TAKE_PHOTO && resultCode == RESULT_OK) {
            System.out.println("come into search ar takephoto");
            // This must be the same fixed file that photoSelectInfo passes as EXTRA_OUTPUT to the
            // camera. A cancelled camera wrote nothing there, so photoPath is left as it is.
            photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.TAKE_PHOTO_PATH;
            loadSelectPic(photoPath);
        } else if (requestCode == Constants.SELECT_PHOTO) {
            System.out.println("come into search ar selectphoto");
            try {
                photoPath = FileUtils.getUriPath(this, data.getData());
                loadSelectPic(photoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (3001 == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Swaps the placeholder for the preview and loads the picture into it; a null or empty path
     * leaves both views as they are.
     */
    private void loadSelectPic(String picPath) {
        System.out.println("The pic uri path:" + photoPath);
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        selectPicIV.setVisibility(View.GONE);
        showIV.setVisibility(View.VISIBLE);
        Glide.with(this).load(picPath).into(showIV);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectPicIV:
                case R.id.showIV:
                    // The placeholder and the preview open the same choice dialog, and the choice
                    // comes back through photoSelectInfo.
                    new PhotoSelectDialog(CertificateCompanyAddActivity.this, photoSelectInfo).showView(v);
                    break;
                case R.id.saveBtn:
                    //1、获取输入值，并且做非空判断。
                    String nameStr = nameEt.getText().toString();
                    // Checks run in the order name, number, photo, and the first empty one stops
                    // the save with its own toast.
                    if (TextUtils.isEmpty(nameStr)) {
                        ToastUtils.showLong("请输入企业名称");
                        return;
                    }
                    String codeStr = codeEt.getText().toString();
                    if (TextUtils.isEmpty(codeStr)) {
                        ToastUtils.showLong("请输入工商营业执照号码");
                        return;
                    }
                    // photoPath is only checked for being empty; the file is then read through
                    // PictureUtil.getimage, Base64-encoded and sent with the current user's id,
                    // with the reply coming back on handler.
                    if (TextUtils.isEmpty(photoPath)) {
                        ToastUtils.showLong("请上传证件");
                        return;
                    }
                    //base64编码
                    String licenseCopy = PictureUtil.encodeBase64(PictureUtil.getimage(photoPath));
                    //2、请求服务器
                    new CompanyRequest().addCompanyCertificate(UserInfo.getInstance().getUserNode().getUserId(),
                            nameStr, codeStr, licenseCopy, handler);
                    break;
            }
        }
    };

    /**
     * Receives the request result; only ADD_SUCCESS is acted on, and other message codes leave the
     * screen open.
     */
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

    /**
     * Receives the dialog's choice as an Integer: 1 opens the camera, 2 the gallery, 3 removes the
     * photo; null or any other value does nothing.
     */
    private BaseInfoUpdate photoSelectInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object object) {
            if (object == null) {
                return;
            }
            int selectItem = (int) object;
            if (selectItem == 1) {
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + Constants.TAKE_PHOTO_PATH;
                File file = new File(path);
                // The old capture is deleted first, so a stale shot from an earlier capture is not
                // left at this fixed path, which onActivityResult reads back.
                if (file.exists()) {
                    file.delete();
                }
                // The camera app writes to this content URI; the authority is the package name
                // plus .FileProvider, which has to match the app's declared FileProvider or
                // getUriForFile throws.
                Uri imageuri = FileProvider.getUriForFile(CertificateCompanyAddActivity.this,
                        getApplicationContext().getPackageName() + ".FileProvider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
                // Started on the host rather than on this embedded child, so the result arrives at
                // the host, which forwards it here.
                activity.startActivityForResult(intent, Constants.TAKE_PHOTO);
            } else if (selectItem == 2) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                // Any image type is accepted, and the openable category limits results to content
                // that can be opened as a stream.
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(intent, Constants.SELECT_PHOTO);
            } else if (selectItem == 3) {
                // The path is cleared and the placeholder shown again in place of the last image.
                photoPath = null;
                showIV.setVisibility(View.GONE);
                selectPicIV.setVisibility(View.VISIBLE);
            }
        }
    };

}

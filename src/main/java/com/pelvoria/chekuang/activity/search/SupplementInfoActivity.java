/*
 * Gathers what a search needs besides the VIN passed in: a vehicle licence photo taken with the
 * camera or picked from the gallery, the owner and plate read from that photo by an OCR request,
 * and a query person chosen from the user's certificate list. One handler receives every request
 * reply, closes the loading dialog and then updates the person list, shows an error or fills the
 * OCR fields. The person list is fetched again on each resume, so certificates added on another
 * page appear on return. The next button forwards all of this to the licence agreement page, and
 * when that page returns RESULT_OK this page also finishes with RESULT_OK.
 */
package com.pelvoria.chekuang.activity.search;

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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.certificate.SearchCertificatesActivity;
import com.pelvoria.chekuang.activity.dialog.PhotoSelectDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.dialog.PersonSelectDialog;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.node.VinNode;
import com.pelvoria.chekuang.request.person.PersonRequest;
import com.pelvoria.chekuang.util.FileUtils;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 ***********************************************************
 * 文 件 名 称： SupplementInfoActivity.java
 * 文 件 描 述： 查询补充信息页面
 *
 *
 ***********************************************************
 **/

public class SupplementInfoActivity extends Activity {

    /**
     * photoPath is the only record of a chosen picture: the next button refuses to continue while
     * it is empty, and removing the photo sets it back to null.
     */
    private String photoPath,vin;
    private ImageView showIV;
    private LinearLayout showLL;
    private TextView selectPerNoTV,selectPerNameTV,vinNameET,vinCarNoET,vinPerNoET,errorTV;
    private int modelType;
    /**
     * Last person list from the handler; stays null until the first reply, and the person dialog
     * is given whatever it holds at that moment.
     */
    private List<PersonNode> persons;
    private PersonNode personSelNode;
    private LoadingDialog loadingDialog;
    private VinNode vinNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_supplement_info);
        StatusBarUtil.setStatusBarMode(this,true,R.color.white);
        // Both extras are only passed on unchanged to the agreement page; ModelType falls back to
        // 0 when the caller sets none.
        vin = getIntent().getStringExtra("Vin");
        modelType = getIntent().getIntExtra("ModelType",0);
        initViews();
        errorTV.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the list after returning from the
        // certificates page opened by the add button.
        initDatas();
    }

    private void initViews(){

        ImageButton backBtn = findViewById(R.id.backBtn);//后退按钮
        backBtn.setOnClickListener(new BackBtnClick(this));

        TextView vinTV = findViewById(R.id.vinTV);
        vinTV.setText(vin);

        showIV = findViewById(R.id.showIV);
        showIV.setOnClickListener(itemClick);

        showLL = findViewById(R.id.showLL);

        ImageView selectPicIV = findViewById(R.id.selectPicIV);
        selectPicIV.setOnClickListener(itemClick);

        TextView addTV = findViewById(R.id.addTV);
        addTV.setOnClickListener(itemClick);

        selectPerNameTV = findViewById(R.id.selectPerNameTV);
        selectPerNoTV = findViewById(R.id.selectPerNoTV);

        vinNameET = findViewById(R.id.vinNameET);
        vinCarNoET = findViewById(R.id.vinCarNoET);
        vinPerNoET = findViewById(R.id.vinPerNoET);

        errorTV = findViewById(R.id.errorTV);

        FrameLayout searchPersonFL = findViewById(R.id.personFL);
        searchPersonFL.setOnClickListener(itemClick);

        Button nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(itemClick);

    }

    private void initDatas(){
        String userId = UserInfo.getInstance().getUserNode().getUserId();
        PersonRequest request = new PersonRequest();//获取用户证件信息
        // The reply is handled in the handler as message 501, where the current selection is kept
        // or cleared against the new list.
        request.getPersonCertificatesList(userId,1,100,handler);
    }

    private void clearContent(){
        vinNameET.setText("");
        vinCarNoET.setText("");
        vinPerNoET.setText("");
        // Dropping vinNode together with the fields keeps results recognised from an earlier photo
        // from staying next to a new one.
        vinNode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // The camera writes to a fixed file, so this path must stay the same as the one built in
        // photoSelectInfo for type 1. A cancelled camera wrote nothing there.
        if(requestCode == Constants.TAKE_PHOTO && resultCode == Activity.RESULT_OK){//拍照获取，显示
            System.out.println("come into search ar takephoto");
            photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.TAKE_PHOTO_PATH;
            loadSelectPic(photoPath);
        }else if(requestCode == Constants.SELECT_PHOTO){//相册选取，显示
            System.out.println("come into search ar selectphoto");
            try {
                // An exception while resolving the returned Uri is caught and printed, and
                // photoPath then keeps its previous value and picture.
                photoPath = FileUtils.getUriPath(this,data.getData());
                loadSelectPic(photoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(Constants.REQ_LICENE == requestCode && resultCode == Activity.RESULT_OK){
            // The agreement page succeeded, so this page hands RESULT_OK on to its own caller and
            // closes, unwinding the whole flow.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * @param path 选择过的图片地址
     */
    private void loadSelectPic(String path){
        System.out.println("The pic uri path:"+photoPath);
        // An empty path leaves the current picture, fields and dialog as they are and sends no
        // recognition request.
        if(TextUtils.isEmpty(path)){
            return;
        }
        showLL.setVisibility(View.GONE);
        showIV.setVisibility(View.VISIBLE);
        Glide.with(this).load(path).into(showIV);
        // Only one loading dialog is ever created and then reused; the handler closes it when any
        // reply arrives.
        if(loadingDialog != null){
            loadingDialog.showView(selectPerNameTV);
        }else{
            loadingDialog = new LoadingDialog(this,"图片识别中...",null);
            loadingDialog.showView(selectPerNameTV);
        }
        clearContent();
        PersonRequest request = new PersonRequest();//上传图片识别
        // The image read from photoPath is base64-encoded and uploaded; the handler receives the
        // result as OCR_VIN_SUCCESS or REQUEST_ERROR.
        String picCode = PictureUtil.encodeBase64(PictureUtil.getimage(photoPath));
        request.vinPicOCR(picCode,handler);
    }

    /**
     * Called back by the photo dialog with an int choice: 1 takes a picture, 2 opens the gallery,
     * 3 removes the current picture; null and other values do nothing.
     */
    private BaseInfoUpdate photoSelectInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object inObj) {
            if(inObj==null){
                return;
            }
            int type = (int)inObj;
            if(type == 1){//拍摄照片
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.TAKE_PHOTO_PATH;
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
                // The authority is the package name plus .FileProvider and has to match the
                // provider declared for the app, or getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(SupplementInfoActivity.this,
                        getApplicationContext().getPackageName() +".FileProvider",file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The result comes back in onActivityResult, which rebuilds the same fixed path to
                // load the shot.
                startActivityForResult(intent,Constants.TAKE_PHOTO);

            }else if(type == 2){//相册选取照片
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, Constants.SELECT_PHOTO);
            }else if(type == 3){//移除照片
                // Only the picture is removed; owner and plate fields filled from it stay until
                // the next photo clears them.
                photoPath = null;
                showIV.setVisibility(View.GONE);
                showLL.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setPersonSelect(PersonNode person){
        if(person==null){
            return;
        }
        personSelNode = person;
        selectPerNameTV.setText(person.getName());
        // The ID number is shown only for persons whose auth type is 个人; for any other type the
        // number line is left blank.
        if("个人".equals(person.getAuthType())){
            selectPerNoTV.setText(person.getIDNumber());
        }else{
            selectPerNoTV.setText("");
        }

    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.nextBtn:
                    // The photo is checked before the person, so with neither set only the photo
                    // message is shown.
                    if(TextUtils.isEmpty(photoPath)){
                        ToastUtils.showLong("请上传有效车辆行驶证件");
                        return;
                    }
                    String dName = vinNameET.getText().toString();
                    if(TextUtils.isEmpty(dName)){
                        // Empty driver fields are sent as "0", so the agreement page always
                        // receives non-empty strings, e.g. a blank plate field becomes DriverNo
                        // "0".
                        dName = "0";
                    }
                    String dNo = vinCarNoET.getText().toString();
                    if(TextUtils.isEmpty(dNo)){
                        dNo = "0";
                    }
                    String dId = vinPerNoET.getText().toString();
                    if(TextUtils.isEmpty(dId)){
                        dId = "0";
                    }
                    if(personSelNode == null){//判断是否选择了查询用户信息
                        ToastUtils.showLong("请选择查询人");
                        return;
                    }
                    Intent intent = new Intent(SupplementInfoActivity.this,LiceneAgreementActivity.class);
                    intent.putExtra("Vin",vin);
                    intent.putExtra("PhotoPath",photoPath);
                    intent.putExtra("DriverName",dName);
                    intent.putExtra("DriverNo",dNo);
                    intent.putExtra("DriverId",dId);
                    intent.putExtra("ModelType",modelType);
                    // PersonNode goes into the Intent as an extra, so it has to stay Serializable
                    // or Parcelable for this call to compile.
                    intent.putExtra("SearchPerson",personSelNode);
                    // REQ_LICENE is the code onActivityResult matches to finish this page when the
                    // agreement succeeds.
                    startActivityForResult(intent,Constants.REQ_LICENE);
                    break;
                case R.id.addTV://新增按钮
                    Intent certificatesIntent = new Intent(SupplementInfoActivity.this, SearchCertificatesActivity.class);
                    startActivity(certificatesIntent);
                    break;
                case R.id.showIV:
                // Tapping the shown picture and tapping the empty placeholder both open the same
                // choice dialog, whose answer reaches photoSelectInfo.
                case R.id.selectPicIV:
                    PhotoSelectDialog dialog = new PhotoSelectDialog(SupplementInfoActivity.this,photoSelectInfo);
                    dialog.showView(v);
                    break;
                case R.id.personFL://选择人员，显示
                    PersonSelectDialog personSelectDialog = new PersonSelectDialog(
                            SupplementInfoActivity.this,persons,new BaseInfoUpdate() {
                        @Override
                        public void update(Object inObj) {
                            if(inObj==null){
                                return;
                            }
                            PersonNode node = (PersonNode) inObj;
                            setPersonSelect(node);
                        }
                    });
                    personSelectDialog.showView(v);
                    break;
            }
        }
    };


    private void setVinInfo(VinNode node){
        // Fills the owner and plate fields from the recognition result; the ID number field is
        // left as it is.
        if(node == null){
            return;
        }
        vinNameET.setText(node.getOwner());
        vinCarNoET.setText(node.getPlateNo());
        vinNameET.setText(node.getOwner());
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing happens before the switch, so any reply, including the person list, ends the
            // recognition wait.
            if(loadingDialog != null) {
                loadingDialog.closeView();
            }
            switch (msg.what){
                case 501:
                    // A reply without a list keeps both the current list and the current
                    // selection.
                    if(msg.obj == null){
                        return;
                    }
                    persons = (List<PersonNode>)msg.obj;
                    if(persons != null && persons.size()>0){
                        // With nothing chosen yet the first person becomes the default; an
                        // existing choice is kept only if some entry has the same non-empty ID
                        // number, and entries without an ID number never match.
                        if(personSelNode == null){
                            setPersonSelect(persons.get(0));
                        }else{
                            for(PersonNode pNode : persons){
                                if(!TextUtils.isEmpty(pNode.getIDNumber())
                                        && pNode.getIDNumber().equals(personSelNode.getIDNumber())){
                                    return;
                                }
                            }
                            // The chosen person is no longer in the list, so the choice and its
                            // display are cleared and the next button asks for a person again.
                            personSelNode = null;
                            selectPerNameTV.setText("");
                            selectPerNoTV.setText("");
                        }
                    }else{
                        // An empty list leaves no one to choose, so any earlier choice is cleared.
                        personSelNode = null;
                        selectPerNameTV.setText("");
                        selectPerNoTV.setText("");
                    }
                    break;
                case Constants.REQUEST_ERROR:
                    if(msg.obj != null){
                        // The error text is shown only when the reply carries one; the loading
                        // dialog is already closed either way.
                        ToastUtils.showLong((String)msg.obj);
                    }
                    break;
                case Constants.OCR_VIN_SUCCESS:
                    if(msg.obj == null){
                        return;
                    }
                    // Stores the recognition result and fills the owner and plate fields with it.
                    vinNode = (VinNode)msg.obj;
                    setVinInfo(vinNode);
                    break;
            }
        }
    };

}

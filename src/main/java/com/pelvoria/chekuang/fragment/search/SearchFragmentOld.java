/*
 * Runs a search screen where the user types a 17-character VIN or attaches a photo of one, picks a
 * query type and submits a paid lookup. Typing sends the first three characters out for a brand
 * lookup. Buttons open brand, plate, model and photo pickers, whose results come back through
 * onActivityResult or BaseInfoUpdate callbacks. One shared Handler receives the replies to all
 * requests (banner images, query types, brand lookups, order results, balance updates) and redraws
 * the matching views. onCreateView must run first, because it inflates the layout and wires up
 * every view that these callbacks touch.
 */
package com.pelvoria.chekuang.fragment.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.ModelSelectDialog;
import com.pelvoria.chekuang.activity.dialog.PhoneCallDialog;
import com.pelvoria.chekuang.activity.dialog.PhotoSelectDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.search.BrandsActivity;
import com.pelvoria.chekuang.activity.search.NumberPlateActivity;
import com.pelvoria.chekuang.activity.user.AboutAgreementActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.activity.util.TimeUtil;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.base.UpdatePrice;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.node.ImageNode;
import com.pelvoria.chekuang.node.ModelNode;
import com.pelvoria.chekuang.request.search.ModelRequest;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.FileUtils;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.pelvoria.chekuang.widget.banner.ImagePagerAdapter;
import com.pelvoria.chekuang.widget.banner.MyViewFlow;
import com.pelvoria.chekuang.widget.banner.PointView;
import com.pelvoria.chekuang.widget.banner.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragmentOld extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById lookup goes through it, including the
     * later ones in updateView and setAmount.
     */
    private View messageLayout;

    private Activity activity;

    private TextView vinCountTV;

    private EditText vinET;

    private LinearLayout brandLL;

    private TextView brandTV;

    private TextView costTV;

    /**
     * The attached VIN photo. While it is non-null, submit skips the VIN length check, and the
     * request thread sends it Base64 encoded.
     */
    private Bitmap photoBt;

    private ImageButton photoBtn;

    private ImageView vinPicIV;

    // 车牌号lay
    private LinearLayout platenumLL;

    /**
     * Set from the brand picker's result; isBrandTimeOk and setBrandNode read it directly, so it
     * must be non-null before they run.
     */
    private BrandNode brandItem;

    /**
     * Plate chosen in NumberPlateActivity; reset to null by every clear method and read by the
     * request threads when they run.
     */
    private String plateNum;

    private TextView plateNumTV;

    private LinearLayout modelLL;

    private Button modelBtn;

    /**
     * Current query type, set either by the model dialog or from the first entry of a SEARCH_TYPE
     * reply; its type is sent with the order, or an empty string when it is still null.
     */
    private ModelNode modelNode;

    private TextView modelCostTV;

    /**
     * Outer listener, told with the value 1 after a search succeeds; nothing happens when it was
     * never set.
     */
    private BaseInfoUpdate infoUpdate;

    /**
     * Created in getDatas, reused by submit, and closed by the handler on every incoming message.
     */
    private LoadingDialog loadingDialog;

    /**
     * Banner image URLs; the link and title lists below hold the entry for the same banner item at
     * the same index.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();

    private ArrayList<String> linkUrlArray = new ArrayList<String>();

    private ArrayList<String> titleList = new ArrayList<String>();

    private static final String linktype = "1"; // 链接类型

    /**
     * Passed as null to getImageList as it stands.
     */
    private static final String topnumber = null; // 要显示的数量

    // viewpage
    private MyViewFlow mViewFlow;

    // 点
    private PointView pointView;

    private LinearLayout pointsLL;

    private ImageLoader imageLoader;

    // 协议
    private CheckBox agreementCB;

    private Button submitBtn;

    private int modelType = 1;

    /**
     * Resets only the plate and hides the cost when the VIN is emptied or shorter than three
     * characters; unlike clearData it keeps the VIN text and the photo.
     */
    private void clearDatVin() {
        plateNum = null;
        plateNumTV.setText("");
        costTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Only afterTextChanged acts, so each edit is handled once the text is final.
     */
    private TextWatcher vinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            System.out.println("afterTextChanged:" + editable);

            // Empty input clears the plate, hides the cost and shows a count of 0, then returns.
            if (TextUtils.isEmpty(editable)) {
                clearDatVin();
                vinCountTV.setText("0");
                return;
            }

            String vinStr = editable.toString();

            // The counter shows the raw length, for example "LSV" gives 3.
            vinCountTV.setText("" + vinStr.length());

            // Under three characters only the plate is cleared; at three or more, only the first
            // three characters are sent, so "LSVAB" requests brand "LSV", and every further edit
            // sends the same prefix again.
            if (vinStr.length() < 3) {
                clearDatVin();
            } else if (vinStr.length() == 3) {

                SearchRequest searchReq = new SearchRequest();
                searchReq.getBrandByVin(vinStr, handler);

            } else if (vinStr.length() > 3) {
                String bvin = vinStr.substring(0, 3);
                SearchRequest searchReq = new SearchRequest();
                searchReq.getBrandByVin(bvin, handler);
            }

        }
    };

    /**
     * Routes the brand, model, plate and agreement buttons. Brand and plate use request codes that
     * onActivityResult matches later.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.brand_btn:
                    intent = new Intent(activity, BrandsActivity.class);
                    startActivityForResult(intent, Constants.BRAND_ACTIVITY);
                    break;
                case R.id.model_btn:

                    // The dialog hands its choice back through modelSelectInfo.
                    ModelSelectDialog modelDialog = new ModelSelectDialog(
                            activity, modelSelectInfo);
                    modelDialog.showView(view);

                    break;
                case R.id.carnum_btn:
                    intent = new Intent(activity, NumberPlateActivity.class);
                    startActivityForResult(intent, Constants.NUMBER_PLATE_ACTIVITY);
                    break;

                case R.id.agreement_btn:
                    intent = new Intent(activity, AboutAgreementActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Receives the chosen ModelNode, ignores null, and shows its name and its cost with the
     * per-query unit appended.
     */
    private BaseInfoUpdate modelSelectInfo = new BaseInfoUpdate() {

        @Override
        public void update(Object object) {
            if (object == null)
                return;
            modelNode = (ModelNode) object;
            modelBtn.setText(modelNode.getSearchTypeName());
            String cost = "" + modelNode.getCost() + "元/次";
            modelCostTV.setText(cost);

        }
    };

    private View.OnClickListener takePhotoClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Query types are refreshed before the photo dialog opens; the SEARCH_TYPE reply then
            // resets the selection to the first type.
            getModelsData();

            // The camera button uses showView and the preview image uses showVinView; both report
            // back through photoSelectInfo.
            switch (view.getId()) {
                case R.id.search_takephoto_btn:
                    PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(
                            activity, photoSelectInfo);
                    photoSelectDialog.showView(view);
                    break;
                case R.id.vin_pic_iv:
                    photoSelectDialog = new PhotoSelectDialog(activity,
                            photoSelectInfo);
                    photoSelectDialog.showVinView(view);
                    break;
            }
        }
    };

    /**
     * Receives an Integer code from the photo dialog: 1 opens the camera, 2 opens the gallery, 3
     * removes the photo and resets the form.
     */
    private BaseInfoUpdate photoSelectInfo = new BaseInfoUpdate() {

        @Override
        public void update(Object object) {
            if (object == null)
                return;

            // 1: take photo, 2: select photo, 3: clear photo
            int selectType = (Integer) object;
            if (selectType == 1) {
                // The camera writes to a fixed file on external storage, the same path
                // onActivityResult decodes. Deleting the old file first keeps an earlier shot from
                // being read back.
                File fPhoto = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg");
                if(fPhoto.exists()){
                    fPhoto.delete();
                }
                Uri uri = Uri.fromFile(fPhoto);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, Constants.TAKE_PHOTO);
            } else if (selectType == 2) {

                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                // Limits the picker to images that can be opened as streams, so the returned Uri
                // can be resolved to a path.
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, Constants.SELECT_PHOTO);
            } else if (selectType == 3) {
                // photoBt is nulled before clearData runs, so clearData finds no bitmap to
                // recycle.
                photoBt = null;
                vinPicIV.setImageBitmap(null);
                vinPicIV.setVisibility(View.GONE);
                clearData();
            }

        }
    };

    /**
     * Full reset after a photo is removed or a search succeeds. The bitmap is recycled before the
     * reference is dropped, so nothing may draw the old Bitmap after this call.
     */
    private void clearData() {
        vinET.setText("");
        vinCountTV.setText("0");
        plateNum = null;
        plateNumTV.setText("");
        if (photoBt != null) {
            photoBt.recycle();
        }
        photoBt = null;
        costTV.setVisibility(View.INVISIBLE);
        vinPicIV.setImageBitmap(null);
        vinPicIV.setVisibility(View.GONE);
    }

    // 查询
    private View.OnClickListener searchSubmitClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!UserInfo.getInstance().isLogin()) {
                Intent intent = new Intent(activity, LoginNewActivity.class);
                startActivity(intent);
                return;
            }

            if (!agreementCB.isChecked()) {
                Toast.makeText(activity, "请阅读并同意服务协议后再提交查询。", Toast.LENGTH_LONG).show();
                return;
            }

            String vinStr = vinET.getText().toString();
            // The VIN rule applies only without a photo. With no photo, "LSV" is refused for not
            // having 17 characters; with a photo, any text, even empty, passes.
            if (photoBt == null) {
                if (TextUtils.isEmpty(vinStr)) {
                    Toast.makeText(activity, "请输入17位车架号", Toast.LENGTH_LONG)
                            .show();
                    return;
                } else if (!TextUtils.isEmpty(vinStr) && vinStr.length() != 17) {

                    Toast.makeText(activity, "请正确输入17位车架号", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }

            // The user id is read here on the UI thread; the brand id passed to the thread is
            // always an empty string.
            String userId = UserInfo.getInstance().getUserNode().getUserId();

            // The dialog from getDatas is reused when it exists; otherwise a new one is made.
            if (loadingDialog != null)
                loadingDialog.showView(view);
            else {
                loadingDialog = new LoadingDialog(activity, null);
                loadingDialog.showView(view);
            }

            // The order request runs on a pool thread, and its reply comes back through handler.
            ThreadPoolDo.getInstance().executeThread(
                    new SendRequestNewThread("", userId, vinStr));

            // Submit stays disabled until the handler gets a message, and any message turns it
            // back on, not only the order reply.
            submitBtn.setClickable(false);

        }
    };

    /**
     * Every message first turns submit back on and closes the loading dialog, then is dispatched
     * on msg.what.
     */
    private Handler handler = new BaseHandler(activity) {

        public void handleMessage(Message msg) {
            submitBtn.setClickable(true);

            if (loadingDialog != null)
                loadingDialog.closeView();

            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.SEARCH_SUCCESS: {
                    System.out.println("come into search success");
                    // On success the form is cleared, query types are fetched again, and user info
                    // is requested with the stored mobile number, which is skipped when that
                    // number is empty.
                    clearData();
                    Toast.makeText(activity, "查询成功", 1000).show();

                    getModelsData();

                    // update layout
                    UserInfoRequest userReq = new UserInfoRequest();
                    String mobilestr = UserInfo.getInstance().getUserNode()
                            .getMobilePhone();
                    if (!TextUtils.isEmpty(mobilestr))
                        userReq.userInfoRequest(mobilestr, handler);

                    if (infoUpdate != null)
                        infoUpdate.update(1);

                }
                break;
                case Constants.REQUEST_ERROR:// 查询返回数据
                    if (msg.obj != null) {
                        String resultstr = (String) msg.obj;
                        Toast.makeText(activity, resultstr, 1000).show();
                    }
                    break;
                case Constants.SEARCH_IMAGES:// 广告
                {
                    if (msg.obj == null)
                        return;

                    // The banner reply carries a list of ImageNode; a null payload returns before
                    // any list is touched.
                    List<ImageNode> nodes = (List<ImageNode>) msg.obj;

                    // The three lists are refilled from this reply, and each list keeps the same
                    // index for the same banner item.
                    imageUrlList.clear();
                    linkUrlArray.clear();
                    titleList.clear();
                    for (ImageNode imageNode : nodes) {
                        // Each relative image path is joined to a fixed host prefix to make a full
                        // URL.
                        final String imageUrl = "http://www.cherryautodealer.com"
                                + imageNode.getImgUrl();
                        imageUrlList.add(imageUrl);
                        linkUrlArray.add(imageNode.getInfoId());
                        titleList.add(imageNode.getContent());

                    }

                    // The banner is rebuilt from the fresh lists on every image reply.
                    initBanner(imageUrlList);

                }
                break;

                case Constants.USERINFO_UPDATE_SUCCESS:
                    // 余额更新成功
                    setAmount();
                    break;
                // Any brand reply shows the model row; a null payload returns early and a non-null
                // one just breaks, so both end the same way.
                case Constants.SEARCH_BRAND_VIN:
                    modelLL.setVisibility(View.VISIBLE);
                    if (msg.obj == null) {
                        return;
                    }
                    break;
                case Constants.SEARCH_TYPE:
                    // The first returned type becomes the default selection; an empty list keeps
                    // whatever was selected before.
                    if (!UserInfo.getInstance().getModelType().isEmpty()) {
                        modelNode = UserInfo.getInstance().getModelType().get(0);
                        modelBtn.setText(modelNode.getSearchTypeName());
                        String cost = modelNode.getCost() + "元/次";
                        modelCostTV.setText(cost);
                    }
                    break;
            }
        }
    };


    /**
     * Registered with UserInfo in initViews; it posts a message instead of touching views, so the
     * balance is redrawn on the handler's thread.
     */
    private UpdatePrice updatePrice = new UpdatePrice() {

        @Override
        public void update() {
            if (handler != null) {
                handler.sendEmptyMessage(Constants.USERINFO_UPDATE_SUCCESS);
            }

        }
    };

    private View.OnClickListener telBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PhoneCallDialog numDialog = new PhoneCallDialog(activity, null);
            numDialog.showView(v);
        }
    };

    /**
     * Listener told after a successful search; it may be set before or after the view exists.
     */
    public void setInfoUpdate(BaseInfoUpdate infoUpdate){
        this.infoUpdate = infoUpdate;
    }

    /**
     * Public refresh of the balance row: visible when logged in, otherwise invisible but still
     * taking up space. Needs messageLayout, so only valid after onCreateView.
     */
    public void updateView() {
        LinearLayout account_layout = messageLayout.findViewById(R.id.amount_ll);
        if (UserInfo.getInstance().isLogin()) {
            account_layout.setVisibility(View.VISIBLE);
        } else {
            account_layout.setVisibility(View.INVISIBLE);
        }

        setAmount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        messageLayout = inflater.inflate(R.layout.fragment_search_old,
                container, false);
        activity = getActivity();

        // 初始化imageloader
        imageLoader = ImageLoader.getInstance();
        // The image loader is initialised with default settings each time the view is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

        initViews();

        // Runs after initViews because the replies write into views that initViews looks up.
        getDatas();

        return messageLayout;
    }

    @Override
    public void onDestroyView() {
        // Undoes the addUpdatePrice made in initViews; without it, each time the view is recreated
        // another listener would be added.
        super.onDestroyView();
        // 移除initViews中添加的余额更新监听
        UserInfo.getInstance().removeUpdatePrice(updatePrice);
    }

    private void initViews() {

        mViewFlow = messageLayout.findViewById(R.id.viewflow);
        mViewFlow.setOnViewSwitchListener(imageSwitchListener);
        pointsLL = messageLayout.findViewById(R.id.points_ll);

        photoBtn = messageLayout
                .findViewById(R.id.search_takephoto_btn);
        photoBtn.setOnClickListener(takePhotoClick);

        // vin render finish
        vinCountTV = messageLayout.findViewById(R.id.vin_count_tv);
        vinET = messageLayout.findViewById(R.id.vin_et);
        vinET.addTextChangedListener(vinWatcher);

        vinPicIV = messageLayout.findViewById(R.id.vin_pic_iv);
        vinPicIV.setOnClickListener(takePhotoClick);

        costTV = messageLayout.findViewById(R.id.search_cost_tv);

        modelCostTV = messageLayout.findViewById(R.id.model_price_tv);

        brandLL = messageLayout.findViewById(R.id.brand_ll);
        brandTV = messageLayout.findViewById(R.id.brand_tv);
        Button brandBtn = messageLayout.findViewById(R.id.brand_btn);
        brandBtn.setOnClickListener(itemClickListener);

        platenumLL = messageLayout
                .findViewById(R.id.platenum_ll);
        plateNumTV = messageLayout.findViewById(R.id.platenum_t);
        Button platenumbtn = messageLayout
                .findViewById(R.id.carnum_btn);
        platenumbtn.setOnClickListener(itemClickListener);

        modelLL = messageLayout.findViewById(R.id.model_ll);
        modelBtn = messageLayout.findViewById(R.id.model_btn);
        modelBtn.setOnClickListener(itemClickListener);

        // The balance is drawn once now, and later through updatePrice messages.
        setAmount();
        UserInfo.getInstance().addUpdatePrice(updatePrice);

        submitBtn = messageLayout.findViewById(R.id.search_submit);
        submitBtn.setOnClickListener(searchSubmitClick);

        agreementCB = messageLayout.findViewById(R.id.agreement_CB);
        Button agreementBt = messageLayout
                .findViewById(R.id.agreement_btn);
        agreementBt.setOnClickListener(itemClickListener);

        TextView btn_tel = messageLayout.findViewById(R.id.tel_btn);
        btn_tel.setOnClickListener(telBtnClick);

    }

    /**
     * Creates the loading dialog that submit reuses, then requests the banner list and the query
     * types, whose replies arrive as SEARCH_IMAGES and SEARCH_TYPE.
     */
    private void getDatas() {
        loadingDialog = new LoadingDialog(activity, null);

        SearchRequest searchReq = new SearchRequest();
        searchReq.getImageList(linktype, topnumber, handler);

        getModelsData();
    }

    private void getModelsData() {
        ModelRequest modelReq = new ModelRequest();
        // Uses the stored user id whether or not the user is logged in; the reply arrives as
        // SEARCH_TYPE.
        modelReq.getModels(UserInfo.getInstance().getUserNode().getUserId(), handler);
    }

    /**
     * Shows the sum of the ordinary and present balances, added through MethodUtil.add.
     */
    private void setAmount() {
        double balance = MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance()
                , UserInfo.getInstance().getUserNode().getPresentBalance());

        TextView amountTV = messageLayout.findViewById(R.id.amount_tv);

        amountTV.setText(String.valueOf(balance));
    }

    /**
     * Sets up a looping adapter with the real image count as side buffer. The start position is
     * count × 1000, so 4 images start at 4000, which maps to image 0 and leaves room to scroll
     * backward.
     */
    private void initBanner(ArrayList<String> imageUrlArray) {
        mViewFlow.setAdapter(new ImagePagerAdapter(activity, imageUrlArray,
                linkUrlArray, titleList).setInfiniteLoop(true));

        mViewFlow.setmSideBuffer(imageUrlArray.size()); // 实际图片张数
        mViewFlow.setTimeSpan(4000);
        mViewFlow.setSelection(imageUrlArray.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放

        pointView = new PointView(activity);
        // One dot per image, kept in step by imageSwitchListener.
        pointView.addViews(pointsLL, imageUrlArray.size());
    }

    /**
     * Maps the looping adapter position back to a dot index, for example position 4002 with 4
     * images selects dot 2; with no images it does nothing.
     */
    private ViewFlow.ViewSwitchListener imageSwitchListener = new ViewFlow.ViewSwitchListener() {

        @Override
        public void onSwitched(View v, int position) {
            if (imageUrlList == null) {
                return;
            }

            int size = imageUrlList.size();
            if (size == 0) {
                return;
            }
            position = position % size;

            if (pointView != null) {
                pointView.setPointSelect(position);
            }

        }
    };

    /**
     * Builds the current time as "hour:minute" without zero padding, so 9:05 becomes "9:5", and
     * lets TimeUtil.isBtween compare it with the brand's search window. brandItem must be set.
     */
    private boolean isBrandTimeOk() {
        String startTime = brandItem.getSearchStartTime();
        String endTime = brandItem.getSearchEndTime();

        Time time = new Time();
        time.setToNow();

        String curTimeStr = time.hour + ":" + time.minute;

        if (TimeUtil.isBtween(startTime, endTime, curTimeStr)) {
            return true;
        }

        return false;
    }

    /**
     * True when the combined balance covers the model's cost. Otherwise it shows a message, opens
     * RechargeActivity with Type 1, and returns false. modelNode must be set.
     */
    private boolean isCanPay() {
        double cost = modelNode.getCost();
        double userBalance = MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance()
                , UserInfo.getInstance().getUserNode().getPresentBalance());

        if (userBalance >= cost) {
            return true;
        }

        Toast.makeText(activity, "当前余额不足，需要充值", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("Type", 1);
        startActivity(intent);

        return false;
    }

    /**
     * Each branch needs its request code; brand, plate and camera also need their matching result
     * code, while the gallery branch does not check the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Come into search searchf");

        if (requestCode == Constants.BRAND_ACTIVITY && resultCode == Constants.BRAND_RECALL_ACTIVITY) {
            // A non-null brand from the picker shows its cost through setBrandNode.
            brandItem = (BrandNode) data.getSerializableExtra("Brand");
            if (brandItem != null) {
                System.out.println("onActivityResult brandnode:"
                        + brandItem.getBrandName());
                setBrandNode();
            }
        } else if (requestCode == Constants.NUMBER_PLATE_ACTIVITY && resultCode == Constants.NUMBER_PLATE_RECALL_ACTIVITY) {
            // The chosen plate is shown as returned.
            plateNum = data.getStringExtra("PlateNum");
            plateNumTV.setText(plateNum);
        } else if (requestCode == Constants.TAKE_PHOTO && resultCode == Activity.RESULT_OK) { //拍照返回
            System.out.println("come into search ar takephoto");
            // Decodes the same fixed file the camera wrote. clearView then drops the typed VIN and
            // plate, so the photo is submitted without them, and the model row is shown.
            photoBt = PictureUtil.getimage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg");
            System.out.println("take bt:" + photoBt);
            vinPicIV.setImageBitmap(photoBt);
            vinPicIV.setVisibility(View.VISIBLE);
            clearView();

            modelLL.setVisibility(View.VISIBLE);


        } else if (requestCode == Constants.SELECT_PHOTO) { //相册返回
            System.out.println("come into search ar selectphoto");
            activity.getContentResolver();

            Uri originalUri;
            try {
                // Any failure while reading the result, such as data or its Uri being null, is
                // caught and printed, and the form is left as it was.
                originalUri = data.getData();

                // 获得图片的bitmap
                String imgUrl = FileUtils.getUriPath(activity, originalUri);
                System.out.println("The pic uri path:" + imgUrl);

                photoBt = PictureUtil.getimage(imgUrl);
                System.out.println("select bt:" + photoBt);
                vinPicIV.setImageBitmap(photoBt);
                vinPicIV.setVisibility(View.VISIBLE);
                clearView();
                modelLL.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same as clearData except that the photo is kept; used right after a photo is attached.
     */
    private void clearView() {
        vinET.setText("");
        vinCountTV.setText("0");
        plateNum = null;
        plateNumTV.setText("");
        costTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the brand's cost with the per-query unit and makes the cost label visible.
     */
    private void setBrandNode() {
        String cost = brandItem.getQueryCost() + "元/次";
        costTV.setText(cost);
        costTV.setVisibility(View.VISIBLE);
        if (brandItem.getNeedPlateNumber() != 0) {
            brandItem.getNeedPlateNumber();
        }
    }

    /**
     * Order request thread. It reads photoBt, modelNode and plateNum when it runs, not when submit
     * was clicked, so changes made in between are what get sent.
     */
    private class SendRequestNewThread extends Thread {
        private String userid;
        private String brandid;
        private String vin;

        public SendRequestNewThread(String brandid, String userid, String vin) {
            this.brandid = brandid;
            this.userid = userid;
            this.vin = vin;

        }

        public void run() {
            super.run();

            // Encodes whatever photo is current, including none.
            String imgstr = PictureUtil.encodeBase64(photoBt);

            String searchType = modelNode != null ? String.valueOf(modelNode.getType()) : "";

            SearchRequest searchReq = new SearchRequest();
            searchReq.createOrder(searchType, vin, null, brandid, userid, plateNum, imgstr, handler);

        }
    }

    /**
     * Variant that sends brand, user, plate, VIN and encoded photo through getBYRequest instead of
     * createOrder, with no query type.
     */
    private class SendRequestThread extends Thread {
        private String userid;
        private String brandid;
        private String vin;

        public SendRequestThread(String brandid, String userid, String vin) {
            this.brandid = brandid;
            this.userid = userid;
            this.vin = vin;

        }

        public void run() {
            super.run();

            String imgstr = PictureUtil.encodeBase64(photoBt);

            SearchRequest searchReq = new SearchRequest();
            searchReq
                    .getBYRequest(brandid, userid, plateNum, vin, imgstr, handler);

        }
    }
}

/*
 * Runs the search tab: it loads banner images and the list of search types, lets the user pick a
 * type, enter a 17-character VIN, attach a licence photo and draw a signature, then places an
 * order on a pool thread. Requests report back through one Handler, and its message codes update
 * the banner, the type button, the balance text and the form reset. The selected ModelNode, the
 * photo bitmap and the signature path are fields shared by click listeners, dialog callbacks,
 * onActivityResult and the worker thread. onCreateView must run first, because it captures the
 * activity and finds the views that every callback touches.
 */
package com.pelvoria.chekuang.fragment.search;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.ModelSelectDialog;
import com.pelvoria.chekuang.activity.dialog.PhotoSelectDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.search.SupplementInfoActivity;
import com.pelvoria.chekuang.activity.user.AboutAgreementActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.dialog.SignDialog;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.node.ImageNode;
import com.pelvoria.chekuang.node.ModelNode;
import com.pelvoria.chekuang.request.search.ModelRequest;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.FileUtils;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.pelvoria.chekuang.util.TransInformation;
import com.pelvoria.chekuang.widget.banner.ImagePagerAdapter;
import com.pelvoria.chekuang.widget.banner.MyViewFlow;
import com.pelvoria.chekuang.widget.banner.PointView;
import com.pelvoria.chekuang.widget.banner.ViewFlow;
import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the form state in fields rather than passing it as arguments, so every listener below
 * reads and clears the same VIN, model, photo and plate values.
 */
public class SearchFragmentNew extends Fragment {

    private MyViewFlow mViewFlow;//banner控件
    private LinearLayout pointsLL;//点指示
    /**
     * Parallel lists filled by the banner reply: entry i of each holds the image URL, info id and
     * caption of the same ImageNode, and ImagePagerAdapter receives all three.
     */
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private ArrayList<String> linkUrlArray = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Signature file path, chosen on each signature tap and read back when SignDialog reports
     * success.
     */
    private String picPath;
    private TextView vinCountTV;
    private EditText vinET;
    private BrandNode brandItem;

    private Activity activity;

    /**
     * Arguments for the banner image request made in getDatas.
     */
    private static final String linktype = "1";
    private static final String topnumber = null;

    private Button modelBtn;
    private TextView modelCostTV;
    private TextView isUploadTV;

    private FrameLayout driverFL;
    private View messageLayout;
    private Button submitBtn;
    private CheckBox agreementCB;
    private ImageView signIV;
    private PointView pointView;
    /**
     * Search type for the next order; it stays null until the type list reply or the type dialog
     * sets it.
     */
    private ModelNode modelNode;
    private BaseInfoUpdate infoUpdate;
    private LoadingDialog loadingDialog;
    private String plateNum;
    private ImageView bgIV;
    /**
     * Licence photo, set in onActivityResult on the main thread and encoded later by the order
     * thread; clearData recycles it.
     */
    private Bitmap photoBt;
    /**
     * Held in a field so the handler can end the pull animation on any reply.
     */
    private PullRefreshListener pullRefreshListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageLayout = inflater.inflate(R.layout.fragment_search_new, container, false);
        // activity is captured before initViews because dialogs, toasts and the keyboard helper
        // all use it.
        activity = getActivity();
        StatusBarUtil.setStatusBarMode(activity, true, R.color.white);
        // Registers the logout callback with UserInfo; each time it fires, the search types are
        // reloaded.
        UserInfo.getInstance().setUserLoginOut(userLoginOutInfo);
        initViews();
        // Requests are sent after initViews, since their replies write into the banner, the type
        // button and the balance views.
        getDatas();
        return messageLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The logout callback set in onCreateView holds this fragment, so it goes with the view.
        UserInfo.getInstance().setUserLoginOut(null);
    }

    public void setInfoUpdate(BaseInfoUpdate infoUpdate) {
        this.infoUpdate = infoUpdate;
    }

    /**
     * Public hook for the host: it reapplies the white status bar and rereads the balance without
     * reloading the page.
     */
    public void updateView() {
        Log.i("Search", "Come into update");
        StatusBarUtil.setStatusBarMode(activity, true, R.color.white);
        setAmount();
    }

    /**
     * Logout callback given to UserInfo; it reloads the search types with whatever user id
     * UserInfo holds at that moment.
     */
    private BaseInfoUpdate userLoginOutInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object object) {
            LogUtils.i("Come into userLoginOutInfo");
            getModelsData();
        }
    };

    private void initViews() {
        mViewFlow = messageLayout.findViewById(R.id.viewflow);
        // 设置图片切换监听器
        mViewFlow.setOnViewSwitchListener(imageSwitchListener);
        pointsLL = messageLayout.findViewById(R.id.points_ll);
        vinCountTV = messageLayout.findViewById(R.id.vin_count_tv);
        vinET = messageLayout.findViewById(R.id.vin_et);
        vinET.setTransformationMethod(new TransInformation());
        vinET.addTextChangedListener(vinWatcher);
        modelBtn = messageLayout.findViewById(R.id.model_btn);
        modelBtn.setOnClickListener(itemClickListener);
        modelCostTV = messageLayout.findViewById(R.id.model_price_tv);
        isUploadTV = messageLayout.findViewById(R.id.is_upload_tv);
        driverFL = messageLayout.findViewById(R.id.driver_fl);
        submitBtn = messageLayout.findViewById(R.id.search_submit);
        submitBtn.setOnClickListener(searchSubmitClick);
        ImageView takePhotoBtn = messageLayout.findViewById(R.id.search_takephoto_btn);
        takePhotoBtn.setOnClickListener(takePhotoClick);
        agreementCB = messageLayout.findViewById(R.id.agreement_CB);
        signIV = messageLayout.findViewById(R.id.sign_iv);
        FrameLayout signFL = messageLayout.findViewById(R.id.sign_fl);
        signFL.setOnClickListener(signItemClick);
        TextView agreementBtn = messageLayout.findViewById(R.id.agreement_btn);
        agreementBtn.setOnClickListener(itemClickListener);

        // setAmount looks its view up in messageLayout, so it can only run after inflation.
        setAmount();
        initRefreshView();
    }

    private void initRefreshView() {
        pullRefreshListener = new PullRefreshListener();
        PullToRefreshLayout refreshView = messageLayout.findViewById(R.id.refresh_view);
        // Pull-down reloads the type list; pull-up is switched off.
        refreshView.closePullUp();
        refreshView.setOnRefreshListener(pullRefreshListener);
    }

    private ViewFlow.ViewSwitchListener imageSwitchListener = new ViewFlow.ViewSwitchListener() {
        @Override
        public void onSwitched(View view, int position) {
            // position keeps growing in the looping banner, so it is reduced modulo the image
            // count: with 3 images, position 3001 selects dot 1. An empty list returns first,
            // which also keeps the modulo from dividing by zero.
            if (imageUrlList == null) {
                return;
            }
            int length = imageUrlList.size();
            if (length == 0) {
                return;
            }
            int index = position % length;
            if (pointView != null) {
                pointView.setPointSelect(index);
            }
        }
    };

    private TextWatcher vinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Counts characters as typed, before the uppercasing done at submit; for example, 17
            // typed characters show 17.
            System.out.println("afterTextChanged:" + editable);
            // Empty text shows a count of 0.
            if (TextUtils.isEmpty(editable)) {
                clearDatVin();
                vinCountTV.setText("0");
            } else {
                String text = editable.toString();
                vinCountTV.setText(text.length() + "");
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSystemKeyboard(activity, view);
            // One listener serves two views; the id chooses between the type dialog and the
            // agreement page.
            int id = view.getId();
            if (id == R.id.model_btn) {
                new ModelSelectDialog(activity, modelSelectInfo).showView(view);
            } else if (id == R.id.agreement_btn) {
                Intent intent = new Intent(activity, AboutAgreementActivity.class);
                SearchFragmentNew.this.startActivity(intent);
            }
        }
    };

    private BaseInfoUpdate modelSelectInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object object) {
            // The dialog reports the chosen ModelNode; null leaves the current type in place. The
            // price label is the cost followed by the per-use unit.
            if (object == null) {
                return;
            }
            modelNode = (ModelNode)object;
            modelBtn.setText(modelNode.getSearchTypeName());
            String cost = modelNode.getCost() + "元/次";
            modelCostTV.setText(cost);
        }
    };

    private View.OnClickListener searchSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSystemKeyboard(activity, view);
            // The checks run in order (login, agreement, empty VIN, length) and the first that
            // fails returns, so a signed-out user is sent to login even when the VIN is empty.
            if (!UserInfo.getInstance().isLogin()) {
                //未登录状态，跳转至登录界面
                Intent intent = new Intent(activity, LoginNewActivity.class);
                startActivity(intent);
                return;
            }

            if (!agreementCB.isChecked()) {
                Toast.makeText(activity, "请阅读并同意服务协议后再提交查询。", Toast.LENGTH_LONG).show();
                return;
            }

            // The VIN is uppercased before checking, so the length test counts the same characters
            // that are sent; a 16-character entry gets the second toast and no request.
            String vin = vinET.getText().toString().toUpperCase();
            if (TextUtils.isEmpty(vin)) {
                Toast.makeText(activity, "请输入17位车架号", Toast.LENGTH_LONG).show();
                return;
            }

            if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
                Toast.makeText(activity, "请正确输入17位车架号", Toast.LENGTH_LONG).show();
                return;
            }

            // Types 4 and 5 need extra input, so the order is completed in SupplementInfoActivity.
            // Its RESULT_OK comes back under request 3000 and clears the form there instead of
            // through message 501. Without a loaded model the order goes out as type 0.
            if (modelNode != null && (modelNode.getType() == 4 || modelNode.getType() == 5)) {
                Intent intent = new Intent(activity, SupplementInfoActivity.class);
                intent.putExtra("Vin", vin);
                intent.putExtra("ModelType", modelNode.getType());
                startActivityForResult(intent, Constants.REQ_SUPPLEMENT);
                return;
            }

            String userId = UserInfo.getInstance().getUserNode().getUserId();
            // The dialog built in getDatas is reused; a new one is made only if none exists.
            if (loadingDialog != null) {
                loadingDialog.showView(view);
            } else {
                loadingDialog = new LoadingDialog(activity, null);
                loadingDialog.showView(view);
            }

            // The brand id is sent empty. The worker reads modelNode, photoBt and plateNum when it
            // runs, not at the time of the tap.
            ThreadPoolDo.getInstance().executeThread(new SendRequestNewThread("", userId, vin));
            // Stays unclickable until the handler receives the order's reply, which blocks a second
            // order for the same tap.
            submitBtn.setClickable(false);
        }
    };

    /**
     * Static, so it needs no fragment state; the tapped view's window token tells the input
     * manager which window's keyboard to close.
     */
    public static void hideSystemKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Encodes photoBt and sends it with the brand, user, plate and VIN through getBYRequest; the
     * reply arrives on handler.
     */
    private class SendRequestThread extends Thread {
        private String brandid;
        private String userid;
        private String vin;

        public SendRequestThread(String id, String user, String vinCode) {
            brandid = id;
            userid = user;
            vin = vinCode;
        }

        @Override
        public void run() {
            super.run();

            String bt64Str = PictureUtil.encodeBase64(photoBt);//图片转码
            new SearchRequest().getBYRequest(brandid, userid, plateNum, vin, bt64Str, handler);
        }
    }

    /**
     * Every reply finishes the pull refresh before dispatching on msg.what. Only the codes an
     * order replies with (501, 405 or 404) re-enable submit and close the loading dialog, so a
     * banner or model list reply does not end a pending order's busy state.
     */
    private Handler handler = new BaseHandler(activity) {
        @Override
        public void handleMessage(Message msg) {

            if (pullRefreshListener != null) {
                pullRefreshListener.closeRefreshLoad();
            }
            if (msg.what == Constants.SEARCH_SUCCESS || msg.what == Constants.REQUEST_ERROR || msg.what == Constants.HTTP_ERROR) {
                submitBtn.setClickable(true);
                if (loadingDialog != null) {
                    loadingDialog.closeView();
                }
            }

            super.handleMessage(msg);
            switch (msg.what) {
                // Each banner reply appends to the three lists and rebuilds the adapter from them;
                // a missing payload ends handling before anything is added.
                case Constants.SEARCH_IMAGES://获取search页面轮播图成功
                    if (msg.obj == null) {
                        return;
                    }
                    List<ImageNode> imageArray = (List<ImageNode>)msg.obj;
                    for (ImageNode node : imageArray) {
                        // The server sends relative image paths, so the site prefix is added to
                        // each.
                        String imgUrl = "http://www.carsearch.example" + node.getImgUrl();
                        imageUrlList.add(imgUrl);
                        linkUrlArray.add(node.getInfoId());
                        titleList.add(node.getContent());
                    }
                    initBanner(imageUrlList);
                    break;

                case Constants.SEARCH_SUCCESS:
                    System.out.println("come into search success");
                    // Success clears the form and reloads the types. When a phone number is
                    // stored, it also refetches the user; that reply comes back as
                    // USERINFO_UPDATE_SUCCESS and refreshes the balance.
                    clearData();
                    Toast.makeText(activity, "查询成功", Toast.LENGTH_LONG).show();
                    getModelsData();

                    //重新获取个人信息
                    UserInfoRequest request = new UserInfoRequest();
                    String phone = UserInfo.getInstance().getUserNode().getMobilePhone();
                    if (!TextUtils.isEmpty(phone)) {
                        request.userInfoRequest(phone, handler);
                    }

                    //更新查询记录
                    if (infoUpdate != null) {
                        // The host receives 1 here, the same value it gets after the supplement
                        // screen succeeds.
                        infoUpdate.update(1);
                    }
                    break;

                case Constants.USERINFO_UPDATE_SUCCESS:
                    setAmount();
                    break;

                case Constants.REQUEST_ERROR:
                    // A null error text skips the toast; the busy state was already reset above.
                    if (msg.obj == null) {
                        return;
                    }
                    String error = (String)msg.obj;
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    break;

                case Constants.SEARCH_TYPE:
                    // Reads the list kept in UserInfo rather than msg.obj and takes entry 0, so
                    // each type list reply replaces any choice made in the dialog.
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

    private void initBanner(ArrayList<String> imageList) {
        ImagePagerAdapter adapter = new ImagePagerAdapter(
                activity, imageList, linkUrlArray, titleList).setInfiniteLoop(true);
        mViewFlow.setAdapter(adapter);
        int length = imageList.size();
        mViewFlow.setmSideBuffer(length);// 实际图片张数
        mViewFlow.setTimeSpan(4000);
        // Starts at length*1000, far from position 0, and since length*1000 % length is 0 the
        // first image and first dot line up; with 4 images the start position is 4000.
        mViewFlow.setSelection(length * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放

        //设置点指示
        pointView = new PointView(activity);
        pointView.addViews(pointsLL, length);
    }

    private void getDatas() {
        // The loading dialog is built here so the submit click can reuse it; both requests below
        // answer on handler.
        loadingDialog = new LoadingDialog(activity, null);
        new SearchRequest().getImageList(linktype, topnumber, handler);
        getModelsData();
    }

    private void getModelsData() {
        // Sends the current user's id. It runs at startup, after logout, after a successful order
        // and on pull refresh.
        String user = UserInfo.getInstance().getUserNode().getUserId();
        new ModelRequest().getModels(user, handler);
    }

    private void setAmount() {
        // The balance shown is the ordinary and present balances combined through MethodUtil.add.
        double ordinary = UserInfo.getInstance().getUserNode().getOrdinaryBalance();
        double present = UserInfo.getInstance().getUserNode().getPresentBalance();
        double trueCash = MethodUtil.add(ordinary, present);
        TextView amountTV = messageLayout.findViewById(R.id.amount_tv);
        amountTV.setText(String.valueOf(trueCash));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Come into search searchf");
        if (requestCode == Constants.BRAND_ACTIVITY && resultCode == Constants.BRAND_RECALL_ACTIVITY) {/**选择品牌完成*/
            brandItem = (BrandNode) data.getSerializableExtra("Brand");
        } else if (requestCode == Constants.NUMBER_PLATE_ACTIVITY && resultCode == Constants.NUMBER_PLATE_RECALL_ACTIVITY) {

        } else if (requestCode == Constants.TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            System.out.println("come into search ar takephoto");
            // Reads the same fixed file that photoSelectInfo told the camera to write through
            // FileProvider, so the two paths must stay equal.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg";
            photoBt = PictureUtil.getimage(path);
            // isUploadTV shows that a photo is now attached to the next order.
            isUploadTV.setVisibility(View.VISIBLE);
            System.out.println("take bt:" + photoBt);

        } else if (requestCode == Constants.SELECT_PHOTO) {
            System.out.println("come into search ar selectphoto");
            activity.getContentResolver();
            try {
                // If the pick returns no data, data.getData() throws and the catch below leaves
                // photoBt unchanged.
                Uri uri = data.getData();
                String path = FileUtils.getUriPath(activity, uri);

                System.out.println("The pic uri path:"+ path);
                photoBt = PictureUtil.getimage(path);
                isUploadTV.setVisibility(View.VISIBLE);
                System.out.println("select bt:" + photoBt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Constants.REQ_SUPPLEMENT == requestCode && resultCode == Activity.RESULT_OK) {
            LogUtils.i("Come into search fragment result to tab 1");
            // The supplement screen places the order itself, so here only the form is cleared and
            // the host is told.
            clearData();
            Toast.makeText(activity, "查询成功", Toast.LENGTH_LONG).show();
            //更新查询记录
            if (infoUpdate != null) {
                infoUpdate.update(1);
            }
        }
    }

    /**
     * Full reset after an order: VIN, count, plate, driver area and bitmap. recycle frees the
     * bitmap's pixels, so the field is nulled straight after and the order thread never encodes a
     * recycled bitmap.
     */
    private void clearData() {
        vinET.setText("");
        vinCountTV.setText("0");
        plateNum = null;
        driverFL.setVisibility(View.GONE);
        if (photoBt != null) {
            photoBt.recycle();
        }
        photoBt = null;

    }

    /**
     * Lighter reset that keeps the photo and leaves the driver area as it is.
     */
    private void clearView() {
        vinET.setText("");
        vinCountTV.setText("0");
        plateNum = null;
    }

    private void clearDatVin() {
    }


    private class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        private PullToRefreshLayout refreshLayout;
        private PullToRefreshLayout loadLayout;
        @Override
        public void onRefresh(PullToRefreshLayout view) {
            // The layout is kept so closeRefreshLoad can end its animation when a reply reaches
            // handler.
            this.refreshLayout = view;
            getModelsData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout view) {
        }

        /**
         * The handler calls this on every message, so the null checks make it do nothing before
         * the first pull.
         */
        public void closeRefreshLoad() {
            if (this.refreshLayout != null) {
                this.refreshLayout.refreshFinish(0);
            }
            if (this.loadLayout != null) {
                this.loadLayout.loadmoreFinish(0);
            }
        }
    }

    /**
     * Order worker run on ThreadPoolDo: it reads modelNode, photoBt and plateNum at run time and
     * passes them to createOrder, whose reply reaches handler.
     */
    private class SendRequestNewThread extends Thread {
        private String brandid;
        private String userid;
        private String vin;

        public SendRequestNewThread(String id, String user, String vinCode) {
            brandid = id;
            userid = user;
            vin = vinCode;
        }

        @Override
        public void run() {
            super.run();
            // The type goes out as a string; a model of type 2 sends "2".
            String searchType = "0";
            if (modelNode != null) {
                searchType = String.valueOf(modelNode.getType());
            }
            String bt64Str = null;
            // The licence photo is encoded and sent when one is attached; otherwise the image is null.
            if (photoBt != null) {
                bt64Str = PictureUtil.encodeBase64(photoBt);//图片转码
            }
            new SearchRequest().createOrder(searchType, vin, bt64Str, brandid, userid, plateNum, null, handler);
        }
    }

    private View.OnClickListener signItemClick = new View.OnClickListener() {

        // Computed once when the listener is built; each tap appends a millisecond timestamp, so
        // every signature gets a new png name.
        String Path = Environment.getExternalStorageDirectory().toString() + "/Automobile/";

        @Override
        public void onClick(View view) {
            picPath = Path + String.valueOf(System.currentTimeMillis()) + ".png";
            SignDialog signDialog = new SignDialog(activity, picPath, signInfoUpdate);
            signDialog.showView(view);
        }
    };

    private BaseInfoUpdate signInfoUpdate = new BaseInfoUpdate() {
        @Override
        public void update(Object object) {
            // SignDialog reports a Boolean. true means the file at picPath is ready and is decoded
            // into signIV; false leaves the old signature shown.
            if (object == null) {
                return;
            }
            boolean isOk = (boolean) object;
            if (isOk) {
                System.out.println("The sign pic path:" + picPath);
                try {
                    // Read through ContentResolver with a file Uri; any failure to open or decode
                    // is printed, and the view keeps its earlier image.
                    Uri uri = Uri.fromFile(new File(picPath));
                    ContentResolver resolver = activity.getContentResolver();
                    InputStream in = resolver.openInputStream(uri);
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    signIV.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener takePhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener tells the photo button from the VIN image by id, and each opens the
            // photo dialog in its own layout.
            int id = view.getId();
            if (id == R.id.search_takephoto_btn) {
                new PhotoSelectDialog(activity, photoSelectInfo).showView(view);
            } else if (id == R.id.vin_pic_iv) {
                new PhotoSelectDialog(activity, photoSelectInfo).showVinView(view);
            }
        }
    };

    private BaseInfoUpdate photoSelectInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object object) {
            if (object == null) {
                return;
            }
            // The dialog returns 1 for the camera, 2 for the gallery and 3 to remove the photo.
            int selectType = (int)object;
            if (selectType == 1) {//拍照
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg";
                File file = new File(path);
                // The old file is deleted first, so the file read later in onActivityResult comes
                // from the new capture.
                if (file.exists()) {
                    file.delete();
                }
                // The authority is the package name plus .FileProvider and must match the provider
                // the app declares, or getUriForFile throws.
                Uri photoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".FileProvider", file);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, Constants.TAKE_PHOTO);
            } else if (selectType == 2) {//相册
                Intent photoIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    photoIntent=new Intent(Intent.ACTION_GET_CONTENT);

                } else {
                    photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                photoIntent.setType("image/*");
                photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(photoIntent, Constants.SELECT_PHOTO);

            } else if (selectType == 3) {//删除图片
                // photoBt is nulled first, so clearData's recycle check sees null; clearData then
                // also empties the VIN, count and plate and hides driverFL.
                photoBt = null;
                clearData();
            }
        }

    };
}

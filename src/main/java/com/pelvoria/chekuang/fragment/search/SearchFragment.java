/*
 * A search screen that shows a rotating image banner, lets the user pick a brand and a plate
 * number in other activities, attach a photo from the camera or gallery, and submit one of three
 * paid search requests chosen by two switches. onCreateView inflates the layout, wires the views
 * in initViews and only then asks for banner images, because the reply builds the banner from
 * those views. Form state is kept in fields (brandItem, plateNum, photoBt and the isSearchBY and
 * isSearchBX flags) that the listeners and onActivityResult fill and clearData resets. Every
 * request reply comes back through the single handler, which closes the loading dialog, re-enables
 * submit and then acts on the message type. The balance listener added in initViews is removed in
 * onDestroyView, so the two must stay paired.
 */
package com.pelvoria.chekuang.fragment.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.PhotoSelectDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.search.BrandsActivity;
import com.pelvoria.chekuang.activity.search.NumberPlateActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.base.UpdatePrice;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.node.ImageNode;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.widget.MySwitch;
import com.pelvoria.chekuang.widget.banner.CircleFlowIndicator;
import com.pelvoria.chekuang.widget.banner.ImagePagerAdapter;
import com.pelvoria.chekuang.widget.banner.MyViewFlow;
import com.pelvoria.chekuang.widget.banner.PointView;
import com.pelvoria.chekuang.widget.banner.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
	
	/**
	 * Root of the inflated layout; every findViewById goes through it, so updateView and setAmount
	 * only work after onCreateView has run.
	 */
	private View messageLayout;
	
	private LinearLayout baoyLL,baoxLL,platenumLL,pointsLL;
	private MyViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private PointView pointView;
	
	private ImageView brandIV;
	private TextView brandTV,plateNumTV,costTV;
	private EditText vinET;
	private Button submitBtn;
	private ImageButton photoBtn;
	
	private MySwitch baoyWS,baoxWS;
	
	/**
	 * Both constants are passed unchanged to getImageList in getDatas; topnumber is always null
	 * here.
	 */
	private static final String topnumber = null;
	private static final String linktype = "1";
	/**
	 * Parallel lists: index i of each describes the same banner image, and all three are appended
	 * together in the SEARCH_IMAGES branch before being handed to ImagePagerAdapter.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private ArrayList<String> linkUrlArray = new ArrayList<String>();
	private ArrayList<String> titleList = new ArrayList<String>();

	/**
	 * Photo from the camera or gallery; while it is non-null the 17-character VIN check at submit
	 * is skipped, and it is encoded and sent with every search.
	 */
	private Bitmap photoBt;
	
	private ImageLoader imageLoader;
	private Activity activity;
	
	/**
	 * Brand returned by BrandsActivity; null until one is chosen and again after clearData, and
	 * submit refuses any search with BY on while it is null.
	 */
	private BrandNode brandItem;
	private String plateNum;
	private BaseInfoUpdate infoUpdate;
	
	/**
	 * Mirror the two switches, starting with BY on and BX off, the same state clearData restores;
	 * submit does nothing when both are false.
	 */
	private boolean isSearchBY = true,isSearchBX = false;
	private LoadingDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		// attachToRoot is false because the view is returned to the framework, which attaches it.
		messageLayout = inflater.inflate(R.layout.fragment_search, container,
			false);
		activity = getActivity();
		// The loader is initialised here so that displayImage for brand logos in onActivityResult
		// works.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// initViews must come first, because the banner reply calls initBanner, which uses
		// mViewFlow and pointsLL.
		initViews();
		getDatas();
		return messageLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//移除initViews中添加的价格更新监听
		UserInfo.getInstance().removeUpdatePrice(updatePrice);
	}
	
	/**
	 * The callback set here receives the value 1 after each successful search.
	 */
	public void setInfoUpdate(BaseInfoUpdate update){
		this.infoUpdate = update;
	}
	
	/**
	 * The balance row uses INVISIBLE rather than GONE, so the layout keeps its space when the user
	 * is logged out; the amount is refreshed either way.
	 */
	public void updateView(){
		LinearLayout linearLayout = messageLayout.findViewById(R.id.amount_ll);
		if(UserInfo.getInstance().isLogin()){
			linearLayout.setVisibility(View.VISIBLE);
		}else{
			linearLayout.setVisibility(View.INVISIBLE);
		}
		setAmount();
	}
	
    private void initViews(){  
    	baoyLL = messageLayout.findViewById(R.id.baoy_LL);
    	baoyLL.setOnClickListener(itemClickListener);
    	brandIV = messageLayout.findViewById(R.id.by_pic_iv);
    	brandTV = messageLayout.findViewById(R.id.by_name_tv);
    	
    	baoxLL = messageLayout.findViewById(R.id.baox_LL);
    	baoxLL.setOnClickListener(itemClickListener);
    	
    	baoyWS = messageLayout.findViewById(R.id.by_ws);
    	baoyWS.setOnCheckedChangeListener(BYSwitchChange);
    	baoxWS = messageLayout.findViewById(R.id.bx_ws);
    	baoxWS.setOnCheckedChangeListener(BXSwitchChange);
    	
    	platenumLL = messageLayout.findViewById(R.id.platenum_ll);
    	plateNumTV = messageLayout.findViewById(R.id.platenum_t);
    	
    	vinET = messageLayout.findViewById(R.id.vin_et);
    	
    	Button plateNumBtn = messageLayout.findViewById(R.id.carnum_btn);
    	plateNumBtn.setOnClickListener(itemClickListener);
    	photoBtn = messageLayout.findViewById(R.id.search_takephoto_btn);
    	photoBtn.setOnClickListener(takePhotoClick);
    	costTV = messageLayout.findViewById(R.id.search_cost_tv);
    	submitBtn = messageLayout.findViewById(R.id.search_submit);
    	submitBtn.setOnClickListener(searchSubmitClick);
    	mViewFlow = messageLayout.findViewById(R.id.viewflow);
        mViewFlow.setOnViewSwitchListener(imageSwitchListener);
        
        pointsLL = messageLayout.findViewById(R.id.points_ll);
        
        // The amount is drawn once now, and the listener then keeps it current by posting
        // USERINFO_UPDATE_SUCCESS to the handler.
        setAmount();
        UserInfo.getInstance().addUpdatePrice(updatePrice);
        // Created once; shown on submit and closed at the start of every handler message.
        loadingDialog = new LoadingDialog(activity,null);
	}

	/**
	 * The reply arrives on the handler as SEARCH_IMAGES and fills the banner lists.
	 */
	private void getDatas(){
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.getImageList(linktype, topnumber, handler);
	}

	/**
	 * Sums the two balances with MethodUtil.add; String.valueOf on a double means a total of 12 is
	 * shown as 12.0 and 12.5 as 12.5.
	 */
	private void setAmount(){
		double allAmount = MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance(), UserInfo.getInstance().getUserNode().getPresentBalance());

		TextView amountTV = messageLayout.findViewById(R.id.amount_tv);
		amountTV.setText(String.valueOf(allAmount));
	}
	
    /**
     * Starting the selection at size times 1000 leaves room to swipe backwards in the looping
     * adapter; with 3 images the start is 3000, and 3000 % 3 = 0, so the first image and the first
     * dot match.
     */
    private void initBanner(ArrayList<String> imageUrlList) {
    	ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(activity,imageUrlList,linkUrlArray,titleList).setInfiniteLoop(true);
        mViewFlow.setAdapter(imagePagerAdapter);
        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
        mViewFlow.setTimeSpan(4000);
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放   
        
        pointView = new PointView(activity);
        // One dot per image is added to pointsLL.
        pointView.addViews(pointsLL, imageUrlList.size());
    }

	/**
	 * Maps the looping adapter position back to an image index to move the dot.
	 */
	private ViewFlow.ViewSwitchListener imageSwitchListener = new ViewFlow.ViewSwitchListener(){

		@Override
		public void onSwitched(View view, int position) {
			if(imageUrlList == null){
				return;
			}
			int size = imageUrlList.size();
			// The empty-list guard prevents the modulo below from dividing by zero.
			if(size == 0){
				return;
			}
			// For example, position 3004 with 3 images gives 3004 % 3 = 1, the second dot.
			position = position%size;
			if(pointView != null){
				pointView.setPointSelect(position);
			}
		}
		
	};
	
	private View.OnClickListener searchSubmitClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			System.out.println("come into isSearchBY:"+isSearchBY+"   isSearchBX:"+isSearchBX);
			// Without a login, nothing is validated or sent; the login screen opens instead.
			if(!UserInfo.getInstance().isLogin()){
				Intent intent = new Intent(activity,LoginNewActivity.class);
				startActivity(intent);
				return;
			}
			if(isSearchBY || isSearchBX){
				SearchRequest searchRequest = new SearchRequest();
				String userId = UserInfo.getInstance().getUserNode().getUserId();
				String vinEt = vinET.getText().toString();
				// The VIN must be exactly 17 characters only when no photo is attached; with a
				// photo it may be empty or any length.
				if(photoBt == null){
					if(TextUtils.isEmpty(vinEt)){
						Toast.makeText(activity, "请选输入17位车架号", 1000).show();
						return;
					}else if(!TextUtils.isEmpty(vinEt) && vinEt.length()!=17){
						Toast.makeText(activity, "请选正确输入17位车架号", 1000).show();
						return;
					}
				}
				// BY only: a brand is required, a plate is also required when the brand's
				// needPlateNumber is 1, and the balance must cover the brand's cost.
				if(isSearchBY && !isSearchBX){//只查保养
					System.out.println("come into bysearch only");
					if(brandItem == null){
						Toast.makeText(activity, "请选择品牌", 1000).show();
						return;
					}else if(brandItem != null && brandItem.getNeedPlateNumber() == 1
							&& TextUtils.isEmpty(plateNum)){
						Toast.makeText(activity, "请输入车牌号码", 1000).show();
						return;
						
					}
					if(!isCanPay()){
						return;
					}
					String brandCode = brandItem.getBrandId();
					if(loadingDialog != null){
						loadingDialog.showView(v);
					}
					String base64BitStr = PictureUtil.encodeBase64(photoBt);
					searchRequest.getBYRequest(brandCode, userId, plateNum, vinEt, base64BitStr, handler);
				}else if(!isSearchBY && isSearchBX){//只查保险
					if(TextUtils.isEmpty(plateNum)){
						Toast.makeText(activity, "请输入车牌号码", 1000).show();
						return;
					}
					System.out.println("come into bxsearch only");
					if(loadingDialog != null){
						loadingDialog.showView(v);
					}
					String base64BitStr = PictureUtil.encodeBase64(photoBt);
				    searchRequest.getBXRequest(userId, plateNum, vinEt, base64BitStr, handler);
				}else if(isSearchBY && isSearchBX){//都查
					System.out.println("come into by bxsearch all");
					if(brandItem == null){
						Toast.makeText(activity, "请选择品牌", 1000).show();
						return;
					}else if(brandItem != null && brandItem.getNeedPlateNumber() == 1
							&& TextUtils.isEmpty(plateNum)){
						Toast.makeText(activity, "请输入车牌号码", 1000).show();
						return;
						
					}
					if(!isCanPay()){
						return;
					}
					if(loadingDialog != null){
						loadingDialog.showView(v);
					}
					String base64BitStr = PictureUtil.encodeBase64(photoBt);
					searchRequest.getTCRequest(brandItem.getBrandId(), userId, plateNum, vinEt, base64BitStr, handler);
				}
				// Reached only after a request is sent, so validation failures leave the button
				// usable; the handler makes it clickable again on any reply.
				submitBtn.setClickable(false);
			}
		}
		
	};
	
	/**
	 * The brand row and the plate button open picker activities, and their results return to
	 * onActivityResult under these request codes.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.baoy_LL:
				intent = new Intent(activity,BrandsActivity.class);
				startActivityForResult(intent, Constants.BRAND_ACTIVITY);
				break;
			case R.id.carnum_btn:
				intent = new Intent(activity,NumberPlateActivity.class);
				startActivityForResult(intent, Constants.NUMBER_PLATE_ACTIVITY);
				break;
			}
		}
	};
	
	/**
	 * Turning BY on shows the brand row and cost, and shows the plate row only if the chosen brand
	 * needs a plate; turning it off hides the plate row only when BX is also off.
	 */
	private CompoundButton.OnCheckedChangeListener BYSwitchChange = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				System.out.println("Come into switch select 1");
				baoyLL.setVisibility(View.VISIBLE);
				costTV.setVisibility(View.VISIBLE);
				isSearchBY = true;
				if(brandItem != null && brandItem.getNeedPlateNumber() == 1){
					platenumLL.setVisibility(View.VISIBLE);
				}
			}else{
				System.out.println("Come into switch select 2");
				baoyLL.setVisibility(View.INVISIBLE);
				costTV.setVisibility(View.INVISIBLE);
				isSearchBY = false;
				if(!isSearchBX){
					platenumLL.setVisibility(View.GONE);
				}
			}
			System.out.println("The isSearchBY:"+isSearchBY);
		}
		
	};
	
	/**
	 * Turning BX on always shows the plate row; turning it off keeps the row only when BY is on
	 * and a brand is chosen whose needPlateNumber is not 0.
	 */
	private CompoundButton.OnCheckedChangeListener BXSwitchChange = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				System.out.println("Come into switch select 1");
				baoxLL.setVisibility(View.VISIBLE);
				platenumLL.setVisibility(View.VISIBLE);
				isSearchBX = true;
			}else{
				System.out.println("Come into switch select 2");
				baoxLL.setVisibility(View.INVISIBLE);
				isSearchBX = false;
				if(!isSearchBY || brandItem == null || (brandItem != null && brandItem.getNeedPlateNumber() == 0)){
					platenumLL.setVisibility(View.GONE);
				}
			}
		}
		
	};
	
	private View.OnClickListener takePhotoClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			PhotoSelectDialog photoDialog = new PhotoSelectDialog(activity, photoSelectInfo);
			photoDialog.showView(v);
		}
		
	};
	
	/**
	 * The dialog reports 1 for the camera and 2 for the gallery; null and any other value start
	 * nothing.
	 */
	private BaseInfoUpdate photoSelectInfo = new BaseInfoUpdate(){

		@Override
		public void update(Object obj) {
			if(obj == null){
				return;
			}
			int selectType = (Integer)obj;
			if(selectType == 1){
				// Any earlier file at this fixed path is deleted before the camera is told to
				// write there, and onActivityResult decodes the same path.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg";
		        File file = new File(path);
		        if (file.exists()) {
		            file.delete();
		        }
		        Uri imageUri=Uri.fromFile(file);
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		        startActivityForResult(intent, Constants.TAKE_PHOTO);
			}else if(selectType == 2){
		        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		        gallery.addCategory(Intent.CATEGORY_OPENABLE);
		        gallery.setType("image/*");
		        startActivityForResult(gallery, Constants.SELECT_PHOTO);
			}
		}
		
	};
	
	/**
	 * Every message first closes the loading dialog and re-enables submit, then branches on what;
	 * this includes banner and balance messages as well as search replies.
	 */
	private Handler handler = new BaseHandler(activity){

	    @Override
	    public void handleMessage(Message msg) {
	        if(loadingDialog != null){
	        	loadingDialog.closeView();
	        }
	        super.handleMessage(msg);
	        submitBtn.setClickable(true);
	        switch(msg.what){
	        case Constants.SEARCH_SUCCESS:
	        	System.out.println("come into search success");
	        	// After success the form is reset, fresh user info is requested with this handler
	        	// as the reply target, and the outside listener is told with the value 1.
	        	clearData();
	        	Toast.makeText(activity, "查询成功", 1000).show();
	        	UserInfoRequest userInfoRequest = new UserInfoRequest();
	        	String mobilePhone = UserInfo.getInstance().getUserNode().getMobilePhone();
	        	if(!TextUtils.isEmpty(mobilePhone)){
	        		userInfoRequest.userInfoRequest(mobilePhone, handler);
	        	}
	        	if(infoUpdate != null){
	        		infoUpdate.update(1);
	        	}
	            break;
	        case Constants.SEARCH_IMAGES:
	        	 if(msg.obj == null){
	            	 return;
	             }
	             // The message object is cast to a list of ImageNode; each image path is prefixed
	             // with a fixed site address, and the node's id and content become the link and
	             // title at the same index.
	             List<ImageNode> imageList = (List<ImageNode>)msg.obj;
	             String imageUrl = null;
	             for(ImageNode node : imageList){
	            	 imageUrl = "http://www.carsearch.example"+node.getImgUrl();
	            	 imageUrlList.add(imageUrl);
	            	 linkUrlArray.add(node.getInfoId());
	            	 titleList.add(node.getContent());
	             }
	             initBanner(imageUrlList);
	            break;
	        case Constants.USERINFO_UPDATE_SUCCESS:
	        	setAmount();
				break;
	        }
	    }

	};
	
	/**
	 * Each branch matches a request code with the result code its activity returns, so a cancelled
	 * picker changes nothing; the gallery branch checks only the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		System.out.println("Come into search searchf");
		if(requestCode == Constants.BRAND_ACTIVITY && resultCode == Constants.BRAND_RECALL_ACTIVITY){
			brandItem = (BrandNode)data.getSerializableExtra("Brand");
			if(brandItem != null){
				System.out.println("onActivityResult brandnode:"+brandItem.getBrandName());
				// The logo is cleared before the asynchronous load so the previous brand's logo is
				// not shown meanwhile.
				brandIV.setImageResource(R.drawable.transparent_bg);
				imageLoader.displayImage(brandItem.getLogo(), brandIV);
				brandTV.setText(brandItem.getBrandName());
				String costStr = "查询费用:  "+brandItem.getQueryCost()+"元";
				costTV.setText(costStr);
				costTV.setVisibility(View.VISIBLE);
				// A brand that needs no plate hides the plate row unless BX, which always needs a
				// plate, is on.
				if(brandItem.getNeedPlateNumber() == 0){
					if(!isSearchBX){
						platenumLL.setVisibility(View.GONE);
					}
				}else if(brandItem.getNeedPlateNumber() == 1){
					platenumLL.setVisibility(View.VISIBLE);
				}
			}
		}else if(requestCode == Constants.NUMBER_PLATE_ACTIVITY && resultCode == Constants.NUMBER_PLATE_RECALL_ACTIVITY){
			plateNum = data.getStringExtra("PlateNum");
			plateNumTV.setText(plateNum);
		}else
        if (requestCode == Constants.TAKE_PHOTO && resultCode == Activity.RESULT_OK) {  
        	System.out.println("come into search ar takephoto");
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg"; 
            photoBt = BitmapFactory.decodeFile(path);  
            System.out.println("take bt:"+photoBt);
            photoBtn.setImageBitmap(photoBt);
        }else if(requestCode == Constants.SELECT_PHOTO){//如果是选择的相册中的图片
			System.out.println("come into search ar selectphoto");
	        ContentResolver contentResolver = activity.getContentResolver();
	        try {
	            //获得图片的uri
	        	Uri originalUri = data.getData();
	            System.out.println("The uri is:"+originalUri);
                // From KitKat on, the URI is resolved to a file path and loaded through
                // PictureUtil; older versions read the bitmap straight from the content resolver,
                // and any exception is only printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上
                	String stringPath = PictureUtil.getPath(activity, originalUri);
                	System.out.println("The pic path:"+stringPath);
                	photoBt = PictureUtil.getimage(stringPath);
                	photoBtn.setImageBitmap(photoBt);
                }else{//4.4以下
   	        	 	photoBt = MediaStore.Images.Media.getBitmap(contentResolver, originalUri);  
   	            System.out.println("select bt:"+photoBt);
   	        	 	photoBtn.setImageBitmap(photoBt);  
                }  
	        }catch (Exception e) {
	            e.printStackTrace();
	        }
		}
    }
	
	/**
	 * Goes through the handler instead of calling setAmount, so the refresh takes the same
	 * handleMessage path as the other replies.
	 */
	private UpdatePrice updatePrice = new UpdatePrice(){

		@Override
		public void update() {
			if(handler != null){
				handler.sendEmptyMessage(Constants.USERINFO_UPDATE_SUCCESS);
			}
		}
		
	};
	
	/**
	 * A cost that fails to parse counts as 0, so it always passes; with a cost of 5 and balances
	 * of 3 and 1, 4 < 5 shows a toast and opens recharge with Type 1. Callers check brandItem for
	 * null first.
	 */
	private boolean isCanPay(){
		String queryCostStr = brandItem.getQueryCost();
		double queryCost = 0.0;
		try{
			queryCost = Double.parseDouble(queryCostStr);
		}catch(Exception e){
			
		}
		double allAmount = MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance(), UserInfo.getInstance().getUserNode().getPresentBalance());
		if(allAmount >= queryCost){
			return true;
		}else{
			Toast.makeText(activity, "当前余额不足，需要充值", 1000).show();
			Intent intent = new Intent(activity,RechargeActivity.class);
			intent.putExtra("Type", 1);
			startActivity(intent);
			return false;
		}
	}

	/**
	 * Puts the form back in its starting state; the setChecked calls may run the switch listeners,
	 * and the visibility calls that follow then set the plate row and cost label explicitly.
	 */
	private void clearData(){
		baoyWS.setChecked(true);
		baoxWS.setChecked(false);
		brandTV.setText("");
		brandItem = null;
		vinET.setText("");
		plateNum = null;
		plateNumTV.setText("");
		photoBt = null;
		platenumLL.setVisibility(View.GONE);
		costTV.setVisibility(View.INVISIBLE);
		brandIV.setImageResource(R.drawable.transparent_bg);
		photoBtn.setImageBitmap(null);
		photoBtn.setBackgroundResource(R.drawable.select_takephoto);
	}
	
}

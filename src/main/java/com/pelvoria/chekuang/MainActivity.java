/*
 * Hosts the app's four bottom tabs and switches among them by hiding every created fragment and
 * then adding or showing one in a single transaction, creating each fragment the first time its
 * tab is chosen. The record and user tabs require login: without it a tap opens the login screen
 * for a result, and onActivityResult selects the tab when the result code reports success. On
 * creation it selects tab 0, starts a version check and submits the push registration id; on first
 * window focus it starts an auth check, and the shared handler turns the VERSION_SUCCESS and
 * CHECKSUCCESS messages into an update check or a certification dialog. Back must be pressed twice
 * within two seconds to leave, and onResume restores login state from a saved JSON user record.
 */
package com.pelvoria.chekuang;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.pelvoria.chekuang.activity.certificate.CertificateAddNewActivity;
import com.pelvoria.chekuang.activity.user.LoginNewActivity;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.dialog.JudgeDialog;
import com.pelvoria.chekuang.fragment.record.RecordFragment;
import com.pelvoria.chekuang.fragment.search.SearchFragmentNew;
import com.pelvoria.chekuang.fragment.tool.ToolFragment;
import com.pelvoria.chekuang.fragment.user.UserFragmentNew;
import com.pelvoria.chekuang.jpush.JPushUtil;
import com.pelvoria.chekuang.node.UserNode;
import com.pelvoria.chekuang.request.VersionRequest;
import com.pelvoria.chekuang.request.user.JPushRequest;
import com.pelvoria.chekuang.request.user.LoginRequest;
import com.pelvoria.chekuang.version.VersionNode;
import com.pelvoria.chekuang.version.VersionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

public class MainActivity extends FragmentActivity {

    /**
     * Set on the first focus gain so checkAuth runs once per activity instance, although window
     * focus is lost and regained many times, for example when dialogs or other screens come and
     * go.
     */
    private boolean isLoaded = false;
    /**
     * Each tab fragment stays null until its tab is first selected; setTabSelection creates and
     * adds it, and hideFragments skips the null ones.
     */
    private RecordFragment recordFragment;
    private SearchFragmentNew searchFragment;
    private ToolFragment toolFragment;

    private UserFragmentNew userFragment;
    private FragmentManager fragmentManager;

    private LinearLayout searchBtn, recordBtn, toolBtn, userBtn;
    private View messageLayout;

    /**
     * Action matched by MessageReceiver; the KEY_ constants below name the string extras it reads
     * from that broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.pelvoria.inquiry.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Maps each bottom button id to a tab index; the request code passed to startActivityForResult
     * tells onActivityResult which tab to open once login succeeds.
     */
    private View.OnClickListener itemBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_btn:
                    setTabSelection(0);
                    break;
                case R.id.record_btn:
                    if (!UserInfo.getInstance().isLogin()) {
                        Intent intent = new Intent(MainActivity.this, LoginNewActivity.class);
                        intent.putExtra("Type", 1);
                        startActivityForResult(intent, Constants.RECORDPAGE);
                    } else {
                        setTabSelection(1);
                    }
                    break;
                case R.id.tool_btn:
                    setTabSelection(2);
                    break;
                case R.id.user_btn:
                    if (!UserInfo.getInstance().isLogin()) {
                        Intent intent = new Intent(MainActivity.this, LoginNewActivity.class);
                        intent.putExtra("Type", 1);
                        startActivityForResult(intent, Constants.USERPAGE);
                    } else {
                        setTabSelection(3);
                    }
                    break;
            }
        }
    };

    /**
     * Given to ToolFragment so it can switch tabs by passing an Integer index; null is ignored,
     * and any other type fails the int cast with a ClassCastException.
     */
    private BaseInfoUpdate infoUpdate = new BaseInfoUpdate() {

        @Override
        public void update(Object info) {

            if (info == null) {
                return;
            }

            int index = (int) info;
            setTabSelection(index);
        }
    };

    /**
     * Given to SearchFragmentNew; it refreshes the record fragment if it exists and then switches,
     * so passing 1 calls updateView here and again inside setTabSelection(1), because the fragment
     * already exists.
     */
    private BaseInfoUpdate recordsInfoUpdate = new BaseInfoUpdate() {

        @Override
        public void update(Object info) {

            if (info == null) {
                return;
            }

            int index = (int) info;

            if (recordFragment != null) {
                recordFragment.updateView();
            }

            setTabSelection(index);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls need it.
        setContentView(R.layout.activity_main);

        initViews();
        // Must be assigned before setTabSelection(0), which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();

        setTabSelection(0);
        // Both requests read the user id from UserInfo now, which is before onResume has had a
        // chance to restore a saved login.
        checkVersion();
        sendJPushData();

        //获取写入读写权限
        verifyStoragePermissions(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The "Password" preference holds a UserNode as JSON; a missing or empty value leaves the
        // user logged out, while malformed JSON makes Gson throw.
        if (!UserInfo.getInstance().isLogin()) {
            String userPass = SharedPrefsUtil.getValue(this, "Password", null);

            if (!TextUtils.isEmpty(userPass)) {
                UserNode userNode = new Gson().fromJson(userPass, UserNode.class);
                UserInfo.getInstance().setUserNode(userNode);
                UserInfo.getInstance().setLogin(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain triggers the check; isLoaded is set afterwards to block later
        // ones.
        if (hasFocus && !isLoaded) {
            LogUtils.i("Come into onWindowFocusChanged:" + hasFocus);
            checkAuth();
            isLoaded = true;
        }
    }

    private void initViews() {
        searchBtn = findViewById(R.id.search_btn);
        recordBtn = findViewById(R.id.record_btn);
        toolBtn = findViewById(R.id.tool_btn);
        userBtn = findViewById(R.id.user_btn);

        searchBtn.setOnClickListener(itemBtnClick);
        recordBtn.setOnClickListener(itemBtnClick);
        toolBtn.setOnClickListener(itemBtnClick);
        userBtn.setOnClickListener(itemBtnClick);

        // The id is kept in UserInfo so sendJPushData can submit it right after initViews returns.
        UserInfo.getInstance().setRegistrationId(JPushInterface.getRegistrationID(this));

        JPushInterface.init(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerMessageReceiver();
    }

    private void sendJPushData() {
        JPushRequest request = new JPushRequest();
        // Reads both ids from the UserInfo singleton, so it depends on initViews having stored the
        // registration id first.
        request.submitPhoneInfoRequest(UserInfo.getInstance().getUserNode().getUserId(), "2", UserInfo.getInstance().getRegistrationId(), null);
    }

    private void checkVersion() {
        VersionRequest request = new VersionRequest();
        // Sends the installed version held by MainApplication; the handler below expects a
        // VersionNode with a VERSION_SUCCESS message.
        request.getVersionCode(UserInfo.getInstance().getUserNode().getUserId(), ((MainApplication) getApplication()).localVersion, handler);
    }

    private void checkAuth() {
        LoginRequest request = new LoginRequest();
        // The handler below expects a Boolean with a CHECKSUCCESS message and prompts only when it
        // is false.
        request.checkAuthFlag(UserInfo.getInstance().getUserNode().getUserId(), handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示查询，1表示记录，2表示工具，3表示用户。
     */
    private void setTabSelection(int index) {
        // The bottom icons are updated before the fragment transaction is built.
        clearSelection();
        setSelectionIcon(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every created fragment first leaves exactly the chosen one visible; with the tool
        // tab open and index 2 chosen again, the tool fragment is hidden and then shown in the
        // same transaction, so it stays visible.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // A new fragment is added to R.id.content, and updateView is called only on the
                // reuse path.
                if (searchFragment == null) {
                    searchFragment = new SearchFragmentNew();
                    searchFragment.setInfoUpdate(recordsInfoUpdate);
                    transaction.add(R.id.content, searchFragment);
                } else {
                    transaction.show(searchFragment);
                    searchFragment.updateView();
                }
                break;
            case 1:
                if (recordFragment == null) {
                    recordFragment = new RecordFragment();
                    transaction.add(R.id.content, recordFragment);
                } else {
                    transaction.show(recordFragment);
                    recordFragment.updateView();
                }
                break;
            case 2:
                if (toolFragment == null) {
                    toolFragment = new ToolFragment();
                    toolFragment.setInfoUpdate(infoUpdate);
                    transaction.add(R.id.content, toolFragment);
                } else {
                    transaction.show(toolFragment);
                    toolFragment.updateView();
                }
                break;
            case 3:
                if (userFragment == null) {
                    userFragment = new UserFragmentNew();
                    transaction.add(R.id.content, userFragment);
                } else {
                    transaction.show(userFragment);
                    userFragment.updateView();
                }
                break;
        }
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
        if (recordFragment != null) {
            transaction.hide(recordFragment);
        }
        if (toolFragment != null) {
            transaction.hide(toolFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    private void clearSelection() {
    }

    /**
     * 选中图片
     */
    private void setSelectionIcon(int index) {
        // The views are looked up again on each call; all four tabs are reset to the foot_N_bg
        // drawable and app_foot_bg colour, then only the chosen one gets its foot_N_fc pair.
        ImageView searchIcon = findViewById(R.id.search_iv);
        TextView searchText = findViewById(R.id.search_tv);
        ImageView recordIcon = findViewById(R.id.record_iv);
        TextView recordText = findViewById(R.id.record_tv);
        ImageView toolIcon = findViewById(R.id.tool_iv);
        TextView toolText = findViewById(R.id.tool_tv);
        ImageView userIcon = findViewById(R.id.user_iv);
        TextView userText = findViewById(R.id.user_tv);

        searchIcon.setBackgroundResource(R.drawable.foot_1_bg);
        searchText.setTextColor(getResources().getColor(R.color.app_foot_bg));
        recordIcon.setBackgroundResource(R.drawable.foot_2_bg);
        recordText.setTextColor(getResources().getColor(R.color.app_foot_bg));
        toolIcon.setBackgroundResource(R.drawable.foot_3_bg);
        toolText.setTextColor(getResources().getColor(R.color.app_foot_bg));
        userIcon.setBackgroundResource(R.drawable.foot_4_bg);
        userText.setTextColor(getResources().getColor(R.color.app_foot_bg));

        switch (index) {
            case 0:
                searchIcon.setBackgroundResource(R.drawable.foot_1_fc);
                searchText.setTextColor(getResources().getColor(R.color.app_foot_fc));
                break;
            case 1:
                recordIcon.setBackgroundResource(R.drawable.foot_2_fc);
                recordText.setTextColor(getResources().getColor(R.color.app_foot_fc));
                break;
            case 2:
                toolIcon.setBackgroundResource(R.drawable.foot_3_fc);
                toolText.setTextColor(getResources().getColor(R.color.app_foot_fc));
                break;
            case 3:
                userIcon.setBackgroundResource(R.drawable.foot_4_fc);
                userText.setTextColor(getResources().getColor(R.color.app_foot_fc));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for the back key, so the default finish never runs and exit decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isExit;
    /**
     * Clears isExit when the delayed message from exit arrives, which closes the double-press
     * window.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The first press sets isExit, shows a toast and schedules the reset after 2000 ms; presses at
     * 0 s and 1.5 s leave the app, while presses at 0 s and 2.5 s just show the toast again.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.click_again_back), Toast.LENGTH_SHORT).show();
            //利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {

            // The home screen is started before System.exit ends the process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("The resultCode:" + resultCode);

        // Each login request code maps to the tab that asked for it; any pair not matched below is
        // forwarded to the search and record fragments if they exist, but never to the tool or
        // user fragments.
        if (Constants.RECORDPAGE == requestCode && resultCode == Constants.LOGINSUCCESS) {
            setTabSelection(1);
        } else if (Constants.USERPAGE == requestCode && resultCode == Constants.LOGINSUCCESS) {
            setTabSelection(3);
        } else if (1000 == requestCode && resultCode == Constants.LOGOUTSUCCESS) {
            setTabSelection(0);
        } else if (Constants.REQ_SUPPLEMENT == requestCode && resultCode == RESULT_OK) {
            LogUtils.i("Come into main result to tab 1");

            if (recordFragment != null) {
                recordFragment.updateView();
            }

            setTabSelection(1);
        } else {
            if (null != searchFragment) {
                searchFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (null !=recordFragment) {
                recordFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The receiver is registered at runtime, listens only for MESSAGE_RECEIVED_ACTION, and stays
     * registered until onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Handles the replies for checkVersion and checkAuth; a message with a null obj is dropped,
     * and searchBtn is passed as the view argument to both the version check and the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Constants.VERSION_SUCCESS:

                    // Returning here skips the break and leaves handleMessage at once.
                    if (msg.obj == null) {
                        return;
                    }

                    VersionNode node = (VersionNode) msg.obj;
                    VersionUtil util = new VersionUtil();
                    util.checkVersion(MainActivity.this, searchBtn, node);
                    break;

                case Constants.CHECKSUCCESS:

                    if (msg.obj == null) {
                        return;
                    }

                    boolean authFlag = (boolean) msg.obj;

                    // Only a false flag opens the dialog; true needs no prompt.
                    if (!authFlag) {
                        //展示审核提示
                        JudgeDialog dialog = new JudgeDialog(MainActivity.this, checkInfo);
                        dialog.showView(searchBtn, "提示", "是否认证信息");
                    }
                    break;
            }
        }
    };

    /**
     * Given to JudgeDialog; only a true choice opens CertificateAddNewActivity, while false or
     * null does nothing.
     */
    private BaseInfoUpdate checkInfo = new BaseInfoUpdate() {
        @Override
        public void update(Object info) {

            if (info == null) {
                return;
            }

            boolean checkFlag = (boolean) info;

            if (checkFlag) {
                Intent intent = new Intent(MainActivity.this, CertificateAddNewActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Reads the message and extras from a matching broadcast into one text, and appends the extras
     * line only when JPushUtil.isEmpty reports them non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }

            }

        }
    }

    /**
     * Created in registerMessageReceiver and released in onDestroy.
     */
    private MessageReceiver mMessageReceiver;

    /**
     * Only the storage permission is checked; when it is missing, both storage and camera are
     * requested together with request code 123, so camera is not requested once storage has been
     * granted.
     */
    public static void verifyStoragePermissions(Activity activity) {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // 申请权限。
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
        }
    }
}
